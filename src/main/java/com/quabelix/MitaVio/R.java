package com.quabelix.MitaVio;

public final class R {
  private R() {}
  public static final class color {
    public static int colorPrimary = 2131099698;
    public static int iconBackground = 2131099758;
    public static int notification_icon_color = 2131100586;
    public static int splashscreen_background = 2131100601;
    private color() {}
  }
  public static final class drawable {
    public static int ic_launcher_background = 2131230890;
    public static int notification_icon = 2131230969;
    public static int rn_edit_text_material = 2131230980;
    public static int splashscreen_logo = 2131230981;
    private drawable() {}
  }
  public static final class integer {
    public static int react_native_dev_server_port = 2131361862;
    private integer() {}
  }
  public static final class mipmap {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_foreground = 2131623937;
    public static int ic_launcher_round = 2131623938;
    private mipmap() {}
  }
  public static final class raw {
    public static int assets_data_seed_parkings = 2131755008;
    public static int keep = 2131755010;
    private raw() {}
  }
  public static final class string {
    public static int app_name = 2131820573;
    public static int react_native_dev_server_ip = 2131820790;
    private string() {}
  }
  public static final class style {
    public static int AppTheme = 2131886093;
    public static int Theme_App_SplashScreen = 2131886682;
    private style() {}
  }
}
