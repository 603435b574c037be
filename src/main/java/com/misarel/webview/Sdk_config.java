package com.misarel.webview;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the portal screen (EntryActivity) shows: its tabs, the top bar's art and buttons, the
 * language, whether pages are posted, and a bind URL that is loaded once. The show flags are not
 * set by the caller and default to shown.
 */
public class Sdk_config implements Serializable {
  private static final long serialVersionUID = 1L;

  private String lang;
  private ArrayList<Tab_config> tab_configs;
  private boolean is_post;
  private boolean use_https;
  private String bind_url;
  private int top_bar_bg;
  private int tab_bar_bg;
  private int back_btn_id;
  private int close_btn_id;
  private boolean top_bar_show = true;
  private boolean top_textimg_show = true;
  private boolean back_btn_show = true;
  private boolean close_btn_show = true;
  private boolean tab_bar_show = true;

  /**
   * False without a tab list, or when a shown button has no image.
   */
  public boolean checkSelf() {
    return tab_configs != null && (!back_btn_show || back_btn_id != 0)
            && (!close_btn_show || close_btn_id != 0);
  }

  /**
   * True while a bind URL is waiting to be loaded; setBind_url(null) ends it.
   */
  public boolean is_bind() {
    return bind_url != null && bind_url.length() > 0;
  }

  public String getLang() {
    return lang;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  public ArrayList<Tab_config> getTab_configs() {
    return tab_configs;
  }

  public void setTab_configs(ArrayList<Tab_config> tab_configs) {
    this.tab_configs = tab_configs;
  }

  public boolean is_post() {
    return is_post;
  }

  public void setIs_post(boolean is_post) {
    this.is_post = is_post;
  }

  public boolean isUse_https() {
    return use_https;
  }

  public void setUse_https(boolean use_https) {
    this.use_https = use_https;
  }

  public String getBind_url() {
    return bind_url;
  }

  public void setBind_url(String bind_url) {
    this.bind_url = bind_url;
  }

  public int getTop_bar_bg() {
    return top_bar_bg;
  }

  public void setTop_bar_bg(int top_bar_bg) {
    this.top_bar_bg = top_bar_bg;
  }

  public int getTab_bar_bg() {
    return tab_bar_bg;
  }

  public int getBack_btn_id() {
    return back_btn_id;
  }

  public void setBack_btn_id(int back_btn_id) {
    this.back_btn_id = back_btn_id;
  }

  public int getClose_btn_id() {
    return close_btn_id;
  }

  public void setClose_btn_id(int close_btn_id) {
    this.close_btn_id = close_btn_id;
  }

  public boolean isTop_bar_show() {
    return top_bar_show;
  }

  public boolean isTop_textimg_show() {
    return top_textimg_show;
  }

  public boolean isBack_btn_show() {
    return back_btn_show;
  }

  public boolean isClose_btn_show() {
    return close_btn_show;
  }

  public boolean isTab_bar_show() {
    return tab_bar_show;
  }
}
