#!/usr/bin/env bash
# Builds the native game engine stand-in (libgame.so) into the folder given, with gcc and the JDK's JNI headers.
set -euo pipefail
out=$1
home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
src=$(dirname "$0")/game.c
if [ ! -f "$out/libgame.so" ] || [ "$src" -nt "$out/libgame.so" ]; then
    gcc -shared -fPIC -O2 -Wall -I"$home/include" -I"$home/include/linux" "$src" -o "$out/libgame.so"
fi
