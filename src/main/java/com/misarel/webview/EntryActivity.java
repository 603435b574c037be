/*
 * A portrait, full-screen activity that shows a set of tabbed web pages described by an Sdk_config
 * passed in the launching intent. onCreate reads and checks the intent extras (parse_params),
 * checks the network and sets the window (pri_init), sets the layout, then builds the top bar and
 * the tab bar. Selecting a tab rebuilds the AgentWeb view and loads that tab's URL with parameters
 * from GspProxy, by GET or POST. Each tab change starts a 10-second Timer that posts to the
 * handler to show a slow-load toast, unless the page finishes or fails first. Pause, resume and
 * destroy are passed on to the current AgentWeb.
 */
package com.misarel.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.misarel.webview.log.Logger;
import com.misarel.webview.utils.Constants;
import com.misarel.webview.utils.NetworkUtils;
import com.misarel.webview.utils.Tools;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.sdk.sdk_fc_he.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EntryActivity extends FragmentActivity {

  // tools
  private Context mContext = null;
  /**
   * Class.toString() gives "class " followed by the full class name, so the tag includes that
   * prefix.
   */
  private final String TAG = EntryActivity.class.toString();
  private Logger mLogger = Logger.getLogger(TAG, true);
  private LayoutInflater layoutInflater;

  // layout
  RelativeLayout top_part;
  private ImageView top_imgview;
  private ImageView top_back;
  private ImageView top_close;
  private TabLayout mTabLayout;
  private ProgressBar loadingAnime;

  // web page
  private WebView webView = null;
  /**
   * Replaced on every tab change by resetWebView; webView holds the WebView of the current
   * instance.
   */
  private AgentWeb mAgentWeb = null;

  // config
  private Sdk_config sdk_config = null;
  RelativeLayout.LayoutParams layoutParams;

  // handler
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      try {
        // The tab-load timer is the only sender of what 2; its TimerTask runs on the timer's own
        // thread, but this handler was created on the main thread, so the toast is shown there.
        if (msg.what == 2) {
          Toast.makeText(mContext, Constants.WEBVIEW_TIME_TIPS, Toast.LENGTH_LONG).show();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  // timer
  private Timer timer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // 参数获取
      this.parse_params();
      // parse_params finishes the activity when a param is missing or the config is wrong.
      if (this.isFinishing()) {
        return;
      }
      // pri_init finishes the activity itself when there is no network and returns false, so no
      // layout is set up.
      if (!pri_init()) {
        return;
      }
      // context
      this.mContext = this;
      // set layout
      setContentView(R.layout.sdk_main_fb);
      // Must come after setContentView, because the workaround takes the first child of
      // android.R.id.content as it is at this moment.
      AndroidBug5497Workaround.assistActivity(this);
      // init layout
      init_view();
      // init env
      init_env();
    } catch (Exception e) {
      // Any exception during setup is logged and closes the activity, so a half-built screen is
      // never left showing.
      Log.e(this.TAG, "onCreate", e);
      this.finish();
    }
  }

  private boolean pri_init() {

    // lang cannot be null here, because parse_params sets a default when none is given.
    Constants.init(this.sdk_config.getLang());
    // 判断网络
    if (!NetworkUtils.isConnect(getApplicationContext())) {
      Toast.makeText(getApplicationContext(), Constants.NETWORK_NOT_AVAILABLE_TIPS, Toast.LENGTH_SHORT).show();
      this.finish();
      return false;
    }
    // 窗口设置
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // requestWindowFeature has to be called before setContentView, which is why pri_init runs
    // before the layout is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    return true;
  }

  /**
   * 设置界面布局
   */
  private void init_view() {
    // layout
    init_top_nav();
    init_tab_and_pager();
  }

  /**
   * 初始化上方的导航栏
   */
  private void init_top_nav() {
    top_part = findViewById(R.id.top_part);
    // When the top bar is hidden, top_imgview, top_back and top_close stay null, so every later
    // use of them first checks isTop_bar_show.
    if (!this.sdk_config.isTop_bar_show()) {
      this.top_part.setVisibility(View.GONE);
    } else {

      // A value of 0 is taken as "no background resource", and plain white is used instead.
      if (this.sdk_config.getTop_bar_bg() != 0) {
        this.top_part.setBackgroundResource(this.sdk_config.getTop_bar_bg());
      } else {
        this.top_part.setBackgroundColor(Color.WHITE);
      }

      this.top_imgview = findViewById(R.id.top_img);
      if (!this.sdk_config.isTop_textimg_show()) {
        this.top_imgview.setVisibility(View.GONE);
      }

      this.top_back = findViewById(R.id.btn_back);
      if (!this.sdk_config.isBack_btn_show()) {
        this.top_back.setVisibility(View.GONE);
      } else {
        this.top_back.setImageResource(this.sdk_config.getBack_btn_id());
      }

      this.top_close = findViewById(R.id.btn_close);
      if (!this.sdk_config.isClose_btn_show()) {
        this.top_close.setVisibility(View.GONE);
      } else {
        this.top_close.setImageResource(this.sdk_config.getClose_btn_id());
      }
    }
  }

  /**
   * 初始化tab pager
   */
  private void init_tab_and_pager() {
    //init load animation
    loadingAnime = findViewById(R.id.loading_animation);

    // init viewpager
    this.layoutInflater = LayoutInflater.from(this);
    mTabLayout = findViewById(R.id.tabLayout);
    mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // The tag is the index set when the tab was built; onTabChanged uses it to pick the
        // Tab_config and rebuild the web view.
        onTabChanged((int) tab.getTag());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
    int tab_size = this.sdk_config.getTab_configs().size();
    if (tab_size < 1) {
      Toast.makeText(mContext, "Tab Config error", Toast.LENGTH_SHORT).show();
      this.finish();
    }
    if (!this.sdk_config.isTab_bar_show()) {
      mTabLayout.setVisibility(View.GONE);
    } else {
      if (this.sdk_config.getTab_bar_bg() != 0) {
        mTabLayout.setBackgroundResource(this.sdk_config.getTab_bar_bg());
      } else {
        mTabLayout.setBackgroundColor(Color.WHITE);
      }
    }
    // Each tab is tagged with its index i so that the selection listener can map it back to its
    // config.
    for (int i = 0; i < tab_size; i++) {
      TabLayout.Tab tab = mTabLayout.newTab();
      tab.setCustomView(getTabItemView(i));
      // TabLayout shows the name in the custom view's android:id/text1.
      tab.setText(this.sdk_config.getTab_configs().get(i).getTab_name());
      tab.setTag(i);
      mTabLayout.addTab(tab);
    }
    mTabLayout.getTabAt(0).select();
  }

  /**
   * Tab上面的空间内容设置
   *
   * @param index 位置
   * @return 对应的View
   */
  private View getTabItemView(int index) {

    ArrayList<Tab_config> tab_config_list = this.sdk_config.getTab_configs();
    Tab_config tab_config_item = tab_config_list.get(index);

    View view = layoutInflater.inflate(R.layout.tab_content_fb, null);
    ImageView tab_imageview = view.findViewById(R.id.tab_imageview);
    Drawable tab_drawable = createDrawableSelector(this, tab_config_item.getSelected_bgm(),
            tab_config_item.getNoselect_bgm());
    tab_imageview.setImageDrawable(tab_drawable);
    view.setVisibility(View.VISIBLE);
    return view;
  }

  /**
   * 选择器
   */
  private StateListDrawable createDrawableSelector(Context context, int res_selected, int res_norm) {
    Drawable drawable_selected = context.getResources().getDrawable(res_selected);
    Drawable drawable_norm = context.getResources().getDrawable(res_norm);
    // StateListDrawable uses the first state set that matches, so the order matters: a selected or
    // pressed tab shows res_selected, and any other state falls through to the enabled set or the
    // empty set and shows res_norm.
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] {
            android.R.attr.state_enabled,
            android.R.attr.state_selected
    }, drawable_selected);
    drawable.addState(new int[] {
            android.R.attr.state_enabled,
            android.R.attr.state_pressed
    }, drawable_selected);
    drawable.addState(new int[] {
            android.R.attr.state_selected
    }, drawable_selected);
    drawable.addState(new int[] {
            android.R.attr.state_pressed
    }, drawable_selected);
    drawable.addState(new int[] {
            android.R.attr.state_enabled
    }, drawable_norm);

    // An empty state set matches every state, so it must come last as the fallback.
    drawable.addState(new int[] { }, drawable_norm);

    return drawable;
  }

  /**
   * 环境初始化
   */
  private void init_env() {

    initX5();

    // The buttons exist only while the top bar shows (init_top_nav).
    if (this.sdk_config.isTop_bar_show() && this.sdk_config.isBack_btn_show()) {
      this.top_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            mLogger.d("click back");
            // If back() returns false, the button does nothing; unlike onBackPressed, it never
            // closes the activity.
            if (mAgentWeb != null && mAgentWeb.back()) {
              mLogger.d("back finish");
            }
          } catch (Exception e) {
            mLogger.e(" onBackPressed()" + e);
          }
        }
      });
    }

    if (this.sdk_config.isTop_bar_show() && this.sdk_config.isClose_btn_show()) {
      this.top_close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mLogger.d("click close");
          EntryActivity.this.finish();
        }
      });
    }
  }

  public void initX5() {
  }

  /**
   * onactivityresult
   *
   * @param requestCode requestCode
   * @param resultCode  resultCode
   * @param data        data
   */
  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onPause() {
    // mAgentWeb stays null until a tab has built the first web view, hence the check here and in
    // the other lifecycle methods.
    if (mAgentWeb != null) {
      mAgentWeb.getWebLifeCycle().onPause();
    }
    super.onPause();

  }

  @Override
  protected void onResume() {
    if (mAgentWeb != null) {
      mAgentWeb.getWebLifeCycle().onResume();
    }
    super.onResume();

  }

  /**
   * activity destory
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A page still loading leaves its timeout timer running; it must not toast after the screen.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    // Lets the current AgentWeb release its WebView when the screen goes away.
    if (mAgentWeb != null) {
      mAgentWeb.getWebLifeCycle().onDestroy();
    }
  }

  /**
   * The suppression covers the unchecked cast of the userInfo extra to Map<String, String>.
   */
  @SuppressWarnings("unchecked")
  /**
   * 解析参数
   */
  private void parse_params() {
    Map<String, String> userInfo = null;
    try {
      userInfo = (Map<String, String>) this.getIntent().getSerializableExtra("userInfo");
      this.sdk_config = (Sdk_config) this.getIntent().getSerializableExtra("sdk_config");
    } catch (Exception e) {
      // After a failed cast, userInfo or sdk_config is still null, so the check below logs and
      // returns.
      Log.e(this.TAG, "require param cast failed");
      this.finish();
    }
    if (userInfo == null || this.sdk_config == null || !this.sdk_config.checkSelf()) {
      Log.e(this.TAG, "userInfo or is tab_config is null or require param checkSelf error");
      this.finish();
      return;
    }

    String secret = null;
    // All five keys must be present, and the loop stops at the first one missing. The value under
    // "secret" is removed from userInfo and handed to GspProxy on its own, so the map passed along
    // does not carry it.
    String[] need_args = new String[] {
            "app",
            "uid",
            "level",
            "name",
            "secret"
    };
    String need_arg = null;
    for (int i = 0; i < need_args.length; i++) {
      need_arg = need_args[i];
      if (!userInfo.containsKey(need_arg)) {
        Log.e(this.TAG, "missing necessary param:" + need_arg);
        this.finish();
        return;
      } else if (need_arg == "secret") {
        secret = userInfo.get(need_arg);
        userInfo.remove(need_arg);
      }
    }

    // https参数转换
    if (this.sdk_config.isUse_https()) {
      this.convert2https();
    }

    // 设置lang
    if (this.sdk_config.getLang() == null) {
      String lang = userInfo.get("lang");
      if (lang != null) {
        this.sdk_config.setLang(lang);
      } else {
        this.sdk_config.setLang("zh-hans");
      }
    }

    // 设置初始化数据
    GspProxy.getInstance().init(userInfo.get("app"), secret, userInfo.get("uid"), userInfo);
  }

  /**
   * https转换
   */
  private void convert2https() {
    String bind_url = this.sdk_config.getBind_url();
    if (!Tools.isNullOrEmpty(bind_url)) {
      this.sdk_config.setBind_url(this.http2https(bind_url));
    }
    for (int i = 0; i < this.sdk_config.getTab_configs().size(); i++) {
      Tab_config tab_config = this.sdk_config.getTab_configs().get(i);
      String tab_url = tab_config.getTab_url();
      if (!Tools.isNullOrEmpty(tab_url)) {
        tab_config.setTab_url(this.http2https(tab_url));
      }
    }
  }

  /**
   * http2https
   *
   * @param origin_url 原始url
   * @return 新的url
   */
  private String http2https(String origin_url) {
    if (origin_url.startsWith("http://")) {
      String new_url = origin_url.replaceFirst("http", "https");
      Log.e("test", "convert from " + origin_url + " to " + new_url);
      return new_url;
    }
    return origin_url;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * 加载tab连接
   */
  public void onTabChanged(int position) {

    Tab_config tab_config = this.sdk_config.getTab_configs().get(position);
    // top_imgview exists only while the top bar shows, so both flags are checked before it is
    // used.
    if (this.sdk_config.isTop_bar_show() && this.sdk_config.isTop_textimg_show()) {
      this.top_imgview.setImageResource(tab_config.getTab_top_bgm());
    }

    // The previous tab's timer is cancelled first, so a page that was left behind cannot raise the
    // slow-load toast for the new tab.
    if(timer != null){
      timer.cancel();
      timer = null;
    }

    // Fires once after 10 * 1000 ms, that is 10 seconds, unless onPageFinished, onReceivedError,
    // another tab change or onDestroy cancels it first.
    timer = new Timer(false);
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
      }
    }, 10 * 1000);


    // The web view is rebuilt only when the loading view exists; the spinner then shows until
    // onPageFinished or onReceivedError hides it.
    if(loadingAnime != null){
      resetWebView(position);
      loadingAnime.setVisibility(View.VISIBLE);
    }

    String load_url = null;
    // bind_url is set to null once it has been taken, so this config does not load it again.
    if (this.sdk_config.is_bind()) {
      //第一次载入绑定
      load_url = this.sdk_config.getBind_url();
      this.sdk_config.setBind_url(null);
    } else {
      load_url = tab_config.getTab_url();
    }

    String param_format = GspProxy.getInstance().build_param();
    // In POST mode, URLs containing "index.php/bind/wx" are still sent as GET; without POST mode,
    // every URL is sent as GET.
    if (this.sdk_config.is_post()) {
      if (load_url.contains("index.php/bind/wx")) {
        this.http_send(webView, load_url, param_format, true);
      } else {
        this.http_send(webView, load_url, param_format, false);
      }
    } else {
      this.http_send(webView, load_url, param_format, true);
    }
  }


  /**
   * The old AgentWeb is stopped and destroyed before the container is cleared, so the previous
   * page stops loading and releases its WebView before a fresh one is attached for position.
   */
  private void resetWebView(int position) {
    LinearLayout webViewContainer = findViewById(R.id.webViewContainer);
    if( webViewContainer != null) {

      if (mAgentWeb != null) {
        mAgentWeb.getUrlLoader().stopLoading();
        mAgentWeb.destroy();
        mAgentWeb = null;
        webView = null;
      }

      webViewContainer.removeAllViews();

      mAgentWeb = createNewWebView(position);
      webView = mAgentWeb.getWebCreator().getWebView();
    }
  }
  

  private AgentWeb createNewWebView(int position){
    int main_page_error = com.just.agentweb.R.layout.agentweb_error_page;
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout webViewContainer = findViewById(R.id.webViewContainer);
    // Attaches the new web view inside webViewContainer at MATCH_PARENT in both directions, using
    // the layout parameters built just above.
    AgentWeb web = AgentWeb.with(this)
            .setAgentWebParent(webViewContainer, layoutParams)
            .useDefaultIndicator()
            .setWebChromeClient(new WebChromeClient(){
              @Override
              public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
              }
            })
            .setWebViewClient(new WebViewClient(){
              @TargetApi(Build.VERSION_CODES.LOLLIPOP)
              @Override
              public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
              }

              @Override
              public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // A finished page cancels the timeout, so no slow-load toast appears, and hides
                // the spinner; onReceivedError below does the same cleanup for a failed load.
                if(EntryActivity.this.timer != null){
                  EntryActivity.this.timer.cancel();
                  EntryActivity.this.timer = null;
                }
                if(EntryActivity.this.loadingAnime != null){
                  EntryActivity.this.loadingAnime.setVisibility(View.GONE);
                  webView.setVisibility(View.VISIBLE);
                }
              }

              @Override
              public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if(EntryActivity.this.timer != null){
                  EntryActivity.this.timer.cancel();
                  EntryActivity.this.timer = null;
                }
                if(EntryActivity.this.loadingAnime != null){
                  EntryActivity.this.loadingAnime.setVisibility(View.GONE);
                  webView.setVisibility(View.VISIBLE);
                }
              }



            })
            .setMainFrameErrorView(main_page_error, -1)
            .setSupportCamera(false)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setWebLayout(new SmartRefreshWebLayout(this))
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
            .interceptUnkownUrl() //拦截找不到相关页面的Url
            .createAgentWeb()
            .ready()
            .get();
    View webView = web.getWebCreator().getWebView();
    // Tags the WebView with the index of the tab it belongs to.
    webView.setTag(position);

    return web;
  }


  /**
   * 发送数据
   *
   * @param aWeb        WebView
   * @param url         url
   * @param param       参数
   * @param get_request 是否为get请求
   */
  private void http_send(WebView aWeb, String url, String param, boolean get_request) {
    // Loads nothing when Tools.isNullOrEmpty flags either the web view or the url.
    if (Tools.isNullOrEmpty(aWeb) || Tools.isNullOrEmpty(url)) {
      return;
    }
    mAgentWeb.getUrlLoader().stopLoading();
    if (get_request) {
      String connect_flag = "?";
      if (url.contains("?")) {
        connect_flag = "&";
      }
      mAgentWeb.getUrlLoader().loadUrl(url + connect_flag + param);
      mLogger.d("load url is:" + url + connect_flag + param);
    } else {
      // POST sends the parameters as the request body, encoded with the platform default charset.
      mAgentWeb.getUrlLoader().postUrl(url, param.getBytes());
      mLogger.d("load url is:" + url);
    }
  }

  @Override
  public void onBackPressed() {
    try {
      mLogger.d("onBackPressed");
      // Goes back through the web history first; only when back() returns false does the default
      // handling close the activity.
      if (mAgentWeb != null && mAgentWeb.back()) {
        mLogger.d("back finish");
      } else {
        super.onBackPressed();
      }
    } catch (Exception e) {
      mLogger.e("onBackPressed" + e);
      // Any error during web navigation falls back to the default back handling.
      super.onBackPressed();
    }
  }

  /**
   * 用户是否安装了指定的APP
   *
   * @param context
   * @param packageName
   */
  public static boolean isPkgInstalled(Context context, String packageName) {
    PackageInfo packageInfo;
    try {
      // getPackageInfo throws NameNotFoundException when the package is not found; that case is
      // caught and becomes false.
      packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      packageInfo = null;
    }
    return packageInfo != null;
  }
}
