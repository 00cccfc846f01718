/*
 * Defines the editor's option sets as static State holders, each seeded at class load with a
 * mutable ArrayList. The sets are font descriptors, font and background colors as hex strings,
 * font sizes as strings, and two paper lists of 5 and 24 entries. Every value is text: sizes are
 * "12", not 12, and colors are "#RRGGBB", not color ints, so any numeric use needs parsing. Maps
 * use string keys, and an entry is addressed by its position in its list.
 */
package com.elravia.ritter.store;

import com.cysatix.redroid.viewmodel.state.State;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreManagerEditorConfig {
    /**
     * Nine font entries. Each is a HashMap with three keys: name, a text label, and src, an asset
     * path under ritter-kernel/assets/fonts. Each {{ }} block is an anonymous subclass of
     * ArrayList or HashMap whose instance initializer calls add or put. Using <> with an anonymous
     * class needs Java 9 or later.
     */
    public static State<ArrayList<HashMap<String, String>>> fontList = new State<>(
            new ArrayList<>(){{
                // This is the only font entry whose name and src are both empty strings; only its
                // text is set.
                add(new HashMap<>(){{
                    put("name","");
                    put("text","默认");
                    put("src","");
                }});
                add(new HashMap<>(){{
                    put("name","SourceHanSans");
                    put("text","思源黑体");
                    // The src paths are relative strings with no scheme or leading slash, and the
                    // list mixes .otf and .ttf files, so each path carries its own extension.
                    put("src","ritter-kernel/assets/fonts/SourceHanSans-CN-Light.otf");
                }});
                add(new HashMap<>(){{
                    put("name","STKaiti");
                    put("text","华文楷体");
                    put("src","ritter-kernel/assets/fonts/STKaiti-SC-Regular.ttf");
                }});
                add(new HashMap<>(){{
                    put("name","SourceHanSerif");
                    put("text","思源宋体");
                    put("src","ritter-kernel/assets/fonts/SourceHanSerif-CN-Regular.otf");
                }});
                add(new HashMap<>(){{
                    put("name","YRDZST");
                    put("text","竹石体");
                    put("src","ritter-kernel/assets/fonts/YRDZST-Light.ttf");
                }});
                add(new HashMap<>(){{
                    put("name","zcool-happy");
                    put("text","站酷快乐体");
                    put("src","ritter-kernel/assets/fonts/zcool-happy.ttf");
                }});
                add(new HashMap<>(){{
                    put("name","zcool-xiaowei");
                    put("text","站酷小薇体");
                    put("src","ritter-kernel/assets/fonts/zcool-xiaowei.otf");
                }});
                add(new HashMap<>(){{
                    // In the last two entries, name and text are the same Latin string; the
                    // earlier entries pair an ASCII name with a Chinese text label.
                    put("name","BRUX");
                    put("text","BRUX");
                    put("src","ritter-kernel/assets/fonts/BRUX.otf");
                }});
                add(new HashMap<>(){{
                    put("name","Pacifico");
                    put("text","Pacifico");
                    put("src","ritter-kernel/assets/fonts/Pacifico.ttf");
                }});
            }}
    );

    /**
     * Nine hex strings: four grays running from black to white, then five colored entries. The
     * grays use lower-case hex digits and the colors upper-case, so an exact string comparison
     * against "#d35959" would not match "#D35959".
     */
    public static State<ArrayList<String>> fontColorList = new State<>(
            new ArrayList<>(){{
                add("#000000");
                add("#555555");
                add("#ababab");
                add("#ffffff");

                add("#D35959");
                add("#E49B54");
                add("#EEDB4C");
                add("#A7C973");
                add("#77A9E0");
            }}
    );

    /**
     * The first four entries equal fontColorList's first four, in the same order. The next five
     * follow the same hue order as fontColorList's colored entries but are lighter, and they also
     * use upper-case hex.
     */
    public static State<ArrayList<String >> backColorList = new State<>(
        new ArrayList<>(){{
            add("#000000");
            add("#555555");
            add("#ababab");
            add("#ffffff");

            add("#FFDFDF");
            add("#FFF3E2");
            add("#FFFAD2");
            add("#D5F2A9");
            add("#CEE5FF");
        }}
    );

    /**
     * Eighteen size strings: an empty first entry, then 12 to 30 in steps of 2 (ten values), then
     * 36 to 72 in steps of 6 (seven values). Because the entries are strings, the empty one can
     * share the list; Integer.parseInt on it throws NumberFormatException.
     */
    public static State<ArrayList<String>> fontSizeList = new State<>(
            new ArrayList<>(){{
                add("");
                add("12");
                add("14");
                add("16");
                add("18");
                add("20");
                add("22");
                add("24");
                add("26");
                add("28");
                add("30");
                add("36");
                add("42");
                add("48");
                add("54");
                add("60");
                add("66");
                add("72");
            }}
    );

    /**
     * Five paper entries. Each is a map with name, a Chinese label; src, a .jpg tile under
     * paper/tiles; and preview. Paper maps have no text key, unlike fontList, so name is their
     * only label.
     */
    public static State<ArrayList<HashMap<String, String>>> freePaperList = new State<>(
            new ArrayList<>(){{
                add(new HashMap<>(){{
                    put("name", "浅灰横线");
                    put("src", "ritter-kernel/assets/paper/tiles/line_light_gray.jpg");
                    // The first four entries take their preview from a separate .png under
                    // paper/preview, while their tiles are .jpg.
                    put("preview", "ritter-kernel/assets/paper/preview/line_light_gray.png");
                }});
                add(new HashMap<>(){{
                    put("name", "草绿横线");
                    put("src", "ritter-kernel/assets/paper/tiles/line_light_green.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/line_light_green.png");
                }});
                add(new HashMap<>(){{
                    put("name", "粉蓝圆点");
                    put("src", "ritter-kernel/assets/paper/tiles/dot_light_blue.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/dot_light_blue.png");
                }});
                add(new HashMap<>(){{
                    put("name", "蛋黄圆点");
                    put("src", "ritter-kernel/assets/paper/tiles/dot_light_yellow.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/dot_light_yellow.png");
                }});
                add(new HashMap<>(){{
                    put("name", "白纸");
                    put("src", "ritter-kernel/assets/paper/tiles/white_paper.jpg");
                    // Here preview and src are the same tile path, so no separate preview path is
                    // given for this entry.
                    put("preview", "ritter-kernel/assets/paper/tiles/white_paper.jpg");
                }});
            }}
    );

    /**
     * Twenty-four paper entries with the same three keys as freePaperList; none of their src paths
     * appears in freePaperList.
     */
    public static State<ArrayList<HashMap<String, String>>> proPaperList = new State<>(
            new ArrayList<>(){{
                // The first sixteen entries reuse their tile .jpg as the preview.
                add(new HashMap<>(){{
                    put("name", "白墙");
                    put("src", "ritter-kernel/assets/paper/tiles/white_wall.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/white_wall.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "湿白墙");
                    put("src", "ritter-kernel/assets/paper/tiles/white_wall_wet.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/white_wall_wet.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "斑驳");
                    put("src", "ritter-kernel/assets/paper/tiles/mottled.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/mottled.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "名片纸");
                    put("src", "ritter-kernel/assets/paper/tiles/bussiness_card_paper.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/bussiness_card_paper.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "旧信纸");
                    put("src", "ritter-kernel/assets/paper/tiles/old_letter_paper.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/old_letter_paper.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "咖啡木");
                    put("src", "ritter-kernel/assets/paper/tiles/coffee_wood.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/coffee_wood.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "牛皮纸");
                    put("src", "ritter-kernel/assets/paper/tiles/kraft_paper.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/kraft_paper.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "白宣纸");
                    put("src", "ritter-kernel/assets/paper/tiles/white_rice_paper.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/white_rice_paper.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "黄宣纸");
                    put("src", "ritter-kernel/assets/paper/tiles/yellow_rice_paper.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/yellow_rice_paper.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "浮云");
                    put("src", "ritter-kernel/assets/paper/tiles/float_cloud.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/float_cloud.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "远山");
                    put("src", "ritter-kernel/assets/paper/tiles/mountain_and_birds.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/mountain_and_birds.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "大理石");
                    put("src", "ritter-kernel/assets/paper/tiles/marble.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/marble.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "石膏");
                    put("src", "ritter-kernel/assets/paper/tiles/oulopholite.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/oulopholite.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "白墙砖");
                    put("src", "ritter-kernel/assets/paper/tiles/white_wall_tiles.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/white_wall_tiles.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "水波");
                    put("src", "ritter-kernel/assets/paper/tiles/water_wave.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/water_wave.jpg");
                }});
                add(new HashMap<>(){{
                    put("name", "水蓝");
                    put("src", "ritter-kernel/assets/paper/tiles/water_blue.jpg");
                    put("preview", "ritter-kernel/assets/paper/tiles/water_blue.jpg");
                }});

                // The last eight entries follow freePaperList's pattern instead: a .jpg tile plus
                // a separate .png under paper/preview.
                add(new HashMap<>(){{
                    put("name", "红粉格子");
                    put("src", "ritter-kernel/assets/paper/tiles/cell_light_red.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/cell_light_red.png");
                }});
                add(new HashMap<>(){{
                    put("name", "草绿格子");
                    put("src", "ritter-kernel/assets/paper/tiles/cell_light_green.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/cell_light_green.png");
                }});
                add(new HashMap<>(){{
                    put("name", "灰蓝十字");
                    put("src", "ritter-kernel/assets/paper/tiles/cross_light_blue.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/cross_light_blue.png");
                }});
                add(new HashMap<>(){{
                    put("name", "灰绿十字");
                    put("src", "ritter-kernel/assets/paper/tiles/cross_light_green.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/cross_light_green.png");
                }});
                add(new HashMap<>(){{
                    put("name", "作家");
                    put("src", "ritter-kernel/assets/paper/tiles/author_paper.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/author_paper.png");
                }});
                add(new HashMap<>(){{
                    put("name", "星星");
                    put("src", "ritter-kernel/assets/paper/tiles/star.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/star.png");
                }});
                add(new HashMap<>(){{
                    put("name", "爱心");
                    put("src", "ritter-kernel/assets/paper/tiles/love_heart.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/love_heart.png");
                }});
                add(new HashMap<>(){{
                    put("name", "闪光");
                    put("src", "ritter-kernel/assets/paper/tiles/sparkle.jpg");
                    put("preview", "ritter-kernel/assets/paper/preview/sparkle.png");
                }});
            }}
    );

}
