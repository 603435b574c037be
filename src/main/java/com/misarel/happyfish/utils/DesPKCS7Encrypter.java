package com.misarel.happyfish.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * <b>加解密类</b>
 */
public class DesPKCS7Encrypter{
    Cipher ecipher;
	Cipher dcipher;
	DesPKCS7Encrypter(byte []key, byte []iv) throws Exception{
		Init(key, iv);
	}
	DesPKCS7Encrypter(DESKeySpec dk, IvParameterSpec iv) throws Exception{
		Init(dk, iv);
	}
	private void Init(byte []key, byte []iv) throws Exception{
	 	DESKeySpec dk = new DESKeySpec(key);
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		Init(skf.generateSecret(dk), new IvParameterSpec(iv));
	}
	private void Init(DESKeySpec dk, IvParameterSpec iv) throws Exception{
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		Init(skf.generateSecret(dk), iv);
	}
	private void Init(SecretKey key, IvParameterSpec iv) throws Exception {
		ecipher = Cipher.getInstance("DES/CBC/NoPadding");
		dcipher = Cipher.getInstance("DES/CBC/NoPadding");		 
		// CBC requires an initialization vector
		ecipher.init(Cipher.ENCRYPT_MODE, key, iv);
		dcipher.init(Cipher.DECRYPT_MODE, key, iv);
	}
	public void encrypt(InputStream in, OutputStream out) {
		try {
			// Bytes written to out will be encrypted
			OutputStream encryptout = new CipherOutputStream(out, ecipher);
			
			//read the whole file, append with padding
			byte []buf = new byte[ecipher.getBlockSize()];
			int numRead = 0;
			boolean needPadding = false;
			while(!needPadding) {
				numRead = in.read(buf);
				while ((numRead > 0) && (numRead < buf.length)) { // a short read is not the end: fill the block
					int more = in.read(buf, numRead, buf.length - numRead);
					if (more == -1)
						break;
					numRead += more;
				}
				if ((numRead == -1) || (numRead < buf.length)) {
					if(numRead == -1)
						numRead = 0;
					byte paddingValue = (byte)(buf.length - numRead);
					for(int i = numRead; i < buf.length; i++) {
						buf[i] = paddingValue;
					}
					needPadding = true;
				}
				encryptout.write(buf);
			}
			encryptout.close();
		} catch (IOException e) {
			LogUtils.e("Exception e in encrypt=", e);
			System.out.println("Exception e in encrypt=" + e);
		}
	}
	public void decrypt(InputStream in, OutputStream out) {
		try {
			// Bytes read from in will be decrypted
			PushbackInputStream decryptin = new PushbackInputStream(new CipherInputStream(in, dcipher), 1);
			// Read from the decrypted input stream
			byte []buf = new byte[dcipher.getBlockSize()];
			int numRead = 0;
			while ((numRead = decryptin.read(buf)) >=0) {
				//last block, need remove padding
				int next = decryptin.read(); // available() is also 0 between the cipher stream's chunks
				if(next == -1)
				{
					byte paddingValue = buf[buf.length - 1];
					int finalLen = buf.length - paddingValue;
					int i = finalLen;
					while((i >= 0) && (i < buf.length)) {
						if(buf[i] != paddingValue)
							break;
						i++;
					}
					if(i == buf.length) //is padding, write finallen only
						out.write(buf, 0, finalLen);
					else
						out.write(buf); //not padding, just write the whole buffer
				}
				else {
					decryptin.unread(next);
					out.write(buf, 0, numRead);
				}
			}
			out.close();
		} catch (IOException e) {
			
			LogUtils.e("Exception e in encrypt=", e);
			System.out.println("Exception e in decrypt="+ e);
		}
	}
}
