package bratania.android.wake_lock_service;

public final class R {
    public static final class attr {
        public static final int res_f869b0ab__display_name = 0x7f010096;
        public static final int res_f869b0ab__dx = 0x7f010097;
        public static final int res_f869b0ab__dy = 0x7f010098;
        /**  Alias of font: res_f869b0ab. 
 <p>Must be a reference to another resource, in the form "<code>@[package:]type:name</code>"
 or to a theme attribute in the form "<code>?[package:][type:]name</code>".
 <p>May be one of the following constant values.
 <table>
 <colgroup align="left" />
 <colgroup align="left" />
 <thead>
 <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
 </thead>
 <tr><td><code>res_f869b0ab</code></td><td>0</td><td></td></tr>
 </table>
          */
        public static final int res_f869b0ab__font = 0x7f010099;
        /** The style of the given font. 
 <p>May be one of the following constant values.
 <table>
 <colgroup align="left" />
 <colgroup align="left" />
 <colgroup align="left" />
 <thead>
 <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
 </thead>
 <tr><td><code>normal</code></td><td>0</td><td></td></tr>
 <tr><td><code>italic</code></td><td>1</td><td></td></tr>
 <tr><td><code>bold</code></td><td>2</td><td></td></tr>
 </table>
          */
        public static final int res_f869b0ab__font__style = 0x7f01009a;
        public static final int res_f869b0ab__fonts = 0x7f01009b;
        public static final int res_f869b0ab__padding_bottom = 0x7f01009c;
        public static final int res_f869b0ab__padding_left = 0x7f01009d;
        public static final int res_f869b0ab__padding_right = 0x7f01009e;
        public static final int res_f869b0ab__padding_top = 0x7f01009f;
        /** The font URI, which can be one of the following values:
 <ul><li>res://&lt;app-pkgname&gt;/&lt;resource-name&gt; 
 <br>For instance: "res://com.example.pkgname/drawable/font_ubuntu_regular" 
 <li>res://android/fonts/&lt;font-path-and-name&gt; 
 <br>For instance: "res://android/fonts/RobotoCondensed-Regular.ttf" 
 <li>file://&lt;absolute-path-to-font&gt; 
 <br>For instance: "path://usr/share/fonts/ubuntu.ttf" 
 <li>content://&lt;content-provider-uri&gt; 
 <br>The content provider handler specified by: content://&lt;content-provider-uri&gt; 
 will be responsible for loading the real font.
 For instance: "content://com.example.fontProvider/ubuntu_regular/load"
 </ul>
 <p>Must be a string value, using '\\;' to escape characters such as
 '\\n' or '\\uxxxx' for a unicode character.
 <p>This may also be a reference to a resource (in the form
 "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
 theme attribute (in the form
 "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
 containing a value of this type.
          */
        public static final int res_f869b0ab__uri = 0x7f0100a0;
    }
    public static final class bool {
        public static final int res_f869b0ab__apis__10_plus = 0x7f0e0004;
        public static final int res_f869b0ab__apis__11_plus = 0x7f0e0007;
        public static final int res_f869b0ab__apis__12_plus = 0x7f0e000a;
        public static final int res_f869b0ab__apis__13_plus = 0x7f0e000d;
        public static final int res_f869b0ab__apis__14_plus = 0x7f0e000f;
        public static final int res_f869b0ab__apis__15_plus = 0x7f0e0011;
        public static final int res_f869b0ab__apis__16_plus = 0x7f0e0015;
        public static final int res_f869b0ab__apis__17_plus = 0x7f0e0017;
        public static final int res_f869b0ab__apis__18_plus = 0x7f0e0019;
        public static final int res_f869b0ab__apis__19_plus = 0x7f0e001b;
        public static final int res_f869b0ab__apis__20_plus = 0x7f0e001e;
        public static final int res_f869b0ab__apis__21_plus = 0x7f0e0020;
        public static final int res_f869b0ab__apis__22_plus = 0x7f0e0022;
        public static final int res_f869b0ab__apis__23_plus = 0x7f0e0024;
        public static final int res_f869b0ab__apis__24_plus = 0x7f0e0026;
        public static final int res_f869b0ab__apis__25_plus = 0x7f0e0028;
        public static final int res_f869b0ab__apis__26_plus = 0x7f0e002a;
        public static final int res_f869b0ab__apis__27_plus = 0x7f0e002c;
        public static final int res_f869b0ab__apis__28_plus = 0x7f0e002e;
        public static final int res_f869b0ab__apis__29_plus = 0x7f0e0030;
        public static final int res_f869b0ab__apis__30_plus = 0x7f0e0032;
        public static final int res_f869b0ab__apis__4_plus = 0x7f0e0034;
        public static final int res_f869b0ab__apis__5_plus = 0x7f0e0035;
        public static final int res_f869b0ab__apis__6_plus = 0x7f0e0036;
        public static final int res_f869b0ab__apis__7_plus = 0x7f0e0037;
        public static final int res_f869b0ab__apis__8_plus = 0x7f0e0038;
        public static final int res_f869b0ab__apis__9_plus = 0x7f0e0039;
        public static final int res_f869b0ab__apis__less_than_10 = 0x7f0e0005;
        public static final int res_f869b0ab__apis__less_than_11 = 0x7f0e0008;
        public static final int res_f869b0ab__apis__less_than_12 = 0x7f0e000b;
        public static final int res_f869b0ab__apis__less_than_13 = 0x7f0e000e;
        public static final int res_f869b0ab__apis__less_than_14 = 0x7f0e0010;
        public static final int res_f869b0ab__apis__less_than_15 = 0x7f0e0012;
        public static final int res_f869b0ab__apis__less_than_16 = 0x7f0e0016;
        public static final int res_f869b0ab__apis__less_than_17 = 0x7f0e0018;
        public static final int res_f869b0ab__apis__less_than_18 = 0x7f0e001a;
        public static final int res_f869b0ab__apis__less_than_19 = 0x7f0e001c;
        public static final int res_f869b0ab__apis__less_than_20 = 0x7f0e001f;
        public static final int res_f869b0ab__apis__less_than_21 = 0x7f0e0021;
        public static final int res_f869b0ab__apis__less_than_22 = 0x7f0e0023;
        public static final int res_f869b0ab__apis__less_than_23 = 0x7f0e0025;
        public static final int res_f869b0ab__apis__less_than_24 = 0x7f0e0027;
        public static final int res_f869b0ab__apis__less_than_25 = 0x7f0e0029;
        public static final int res_f869b0ab__apis__less_than_26 = 0x7f0e002b;
        public static final int res_f869b0ab__apis__less_than_27 = 0x7f0e002d;
        public static final int res_f869b0ab__apis__less_than_28 = 0x7f0e002f;
        public static final int res_f869b0ab__apis__less_than_29 = 0x7f0e0031;
        public static final int res_f869b0ab__apis__less_than_30 = 0x7f0e0033;
        public static final int res_f869b0ab__apis__less_than_4 = 0x7f0e003a;
        public static final int res_f869b0ab__apis__less_than_5 = 0x7f0e003b;
        public static final int res_f869b0ab__apis__less_than_6 = 0x7f0e003c;
        public static final int res_f869b0ab__apis__less_than_7 = 0x7f0e003d;
        public static final int res_f869b0ab__apis__less_than_8 = 0x7f0e003e;
        public static final int res_f869b0ab__apis__less_than_9 = 0x7f0e003f;
    }
    public static final class dimen {
        /**  The margin to use for app-widgets. 
          */
        public static final int res_f869b0ab__app_widget__margin = 0x7f0b0026;
        /**  The min size of an app-widget, you must manually export this into AppWidgetProvider. 
          */
        public static final int res_f869b0ab__app_widget__min_width_1_cell = 0x7f0b0114;
        public static final int res_f869b0ab__app_widget__min_width_1p5_cells = 0x7f0b0115;
        public static final int res_f869b0ab__app_widget__min_width_2_cells = 0x7f0b0116;
        public static final int res_f869b0ab__app_widget__min_width_2p5_cells = 0x7f0b0117;
        public static final int res_f869b0ab__app_widget__min_width_3_cells = 0x7f0b0118;
        public static final int res_f869b0ab__app_widget__min_width_3p5_cells = 0x7f0b0119;
        public static final int res_f869b0ab__app_widget__min_width_4_cells = 0x7f0b011a;
        public static final int res_f869b0ab__app_widget__min_width_5_cells = 0x7f0b011b;
        public static final int res_f869b0ab__app_widget__min_width_6_cells = 0x7f0b011c;
    }
    public static final class id {
        public static final int bold = 0x7f10003b;
        public static final int italic = 0x7f10003c;
        public static final int normal = 0x7f100039;
    }
    public static final class styleable {
        /** Attributes that can be used with a Res_f869b0ab_Font.
          */
        public static final int[] Res_f869b0ab_Font = {
                0x7f010096, 0x7f010097, 0x7f010098,
                0x7f01009a, 0x7f01009c, 0x7f01009d,
                0x7f01009e, 0x7f01009f, 0x7f0100a0
        };
        /**
         * <p>This symbol is the offset where the {@link attr res_f869b0ab__display_name}
         * attribute's value can be found in the {@link #Res_f869b0ab_Font} array.
         */
        public static final int Res_f869b0ab_Font_res_f869b0ab__display_name = 0;
        /**
         * <p>This symbol is the offset where the {@link attr res_f869b0ab__dx}
         * attribute's value can be found in the {@link #Res_f869b0ab_Font} array.
         */
        public static final int Res_f869b0ab_Font_res_f869b0ab__dx = 1;
        /**
         * <p>This symbol is the offset where the {@link attr res_f869b0ab__dy}
         * attribute's value can be found in the {@link #Res_f869b0ab_Font} array.
         */
        public static final int Res_f869b0ab_Font_res_f869b0ab__dy = 2;
        /**
         * <p>This symbol is the offset where the {@link attr res_f869b0ab__font__style}
         * attribute's value can be found in the {@link #Res_f869b0ab_Font} array.
         * <p>May be one of the following constant values.
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <thead>
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * </thead>
         * <tr><td><code>normal</code></td><td>0</td><td></td></tr>
         * <tr><td><code>italic</code></td><td>1</td><td></td></tr>
         * <tr><td><code>bold</code></td><td>2</td><td></td></tr>
         * </table>
         *
         * @attr res_f869b0ab__font__style
         */
        public static final int Res_f869b0ab_Font_res_f869b0ab__font__style = 3;
        /**
         * <p>This symbol is the offset where the {@link attr res_f869b0ab__padding_bottom}
         * attribute's value can be found in the {@link #Res_f869b0ab_Font} array.
         *
         * @attr res_f869b0ab__padding_bottom
         */
        public static final int Res_f869b0ab_Font_res_f869b0ab__padding_bottom = 4;
        /**
         * <p>This symbol is the offset where the {@link attr res_f869b0ab__padding_left}
         * attribute's value can be found in the {@link #Res_f869b0ab_Font} array.
         *
         * @attr res_f869b0ab__padding_left
         */
        public static final int Res_f869b0ab_Font_res_f869b0ab__padding_left = 5;
        /**
         * <p>This symbol is the offset where the {@link attr res_f869b0ab__padding_right}
         * attribute's value can be found in the {@link #Res_f869b0ab_Font} array.
         *
         * @attr res_f869b0ab__padding_right
         */
        public static final int Res_f869b0ab_Font_res_f869b0ab__padding_right = 6;
        /**
         * <p>This symbol is the offset where the {@link attr res_f869b0ab__padding_top}
         * attribute's value can be found in the {@link #Res_f869b0ab_Font} array.
         *
         * @attr res_f869b0ab__padding_top
         */
        public static final int Res_f869b0ab_Font_res_f869b0ab__padding_top = 7;
        /**
         * <p>This symbol is the offset where the {@link attr res_f869b0ab__uri}
         * attribute's value can be found in the {@link #Res_f869b0ab_Font} array.
         *
         * @attr res_f869b0ab__uri
         */
        public static final int Res_f869b0ab_Font_res_f869b0ab__uri = 8;
    }
}
