/** Resource constants: available languages, resource path names and resource configurations. */
public abstract class Parameters
{
    // Languages
    public static final int[] LANG_AVAILABLE = { 0, 1, 2, 3, 4 };

    // Paths (resource names)
    public static final String PATH_LANG = "/texts";
    /**
     * All four folder prefixes are the root "/", so images, animations, fonts and sounds share one
     * namespace; names that share a base must differ by suffix, as "/arrows.png" at 24 and
     * "/arrows.anu" at 39 do.
     */
    public static final String PATH_IMAGES = "/";
    public static final String PATH_ANIMATIONS = "/";
    public static final String PATH_FONTS = "/";
    public static final String PATH_SOUNDS = "/";
    /**
     * The level number is appended straight to this prefix with no separator, so level 12 becomes
     * "/l" + "12" + ".dat" = "/l12.dat".
     */
    public static final String PATH_MAPS = "/l";
    public static final String PATH_ICON = "/icon.png";
    /**
     * Each suffix carries its own leading dot and is appended after the base name, so text files
     * join as "/texts" + "_en" + ".txt" = "/texts_en.txt".
     */
    public static final String PATH_TEXT = ".txt";
    public static final String PATH_IMAGE = ".png";
    /**
     * Only the .anu files at RES_NAMES 38 to 52 use this suffix; the animation sheets at 24 to 37
     * are built with PATH_IMAGE.
     */
    public static final String PATH_ANIMATION = ".anu";
    public static final String PATH_FONT = ".font";
    public static final String PATH_MAP = ".dat";

    /**
     * The 166 slots are the sum of the groups filled below: 24 + 29 + 3 + 7 + 1 + 60 + 21 + 15 + 6
     * = 166. Every index from 0 to 165 is assigned, so any new name needs a larger size or a free
     * index.
     */
    public static final String[] RES_NAMES = new String[166]; // Array of all resource path names
    /**
     * Runs once when the class is initialised. RES_CONFIGS stores indices into this array rather
     * than strings, so moving or inserting a name here silently retargets every config that points
     * at the old index.
     */
    static
    {
        // Languages (5 + common texts)
        RES_NAMES[160] = PATH_LANG + "_en" + PATH_TEXT;
        // Slot 1 of RES_CONFIGS[160] points here, so slot 1 loads the German file; slots 0 to 4
        // map to the en, de, es, fr and it files at 160 to 164 in that order.
        RES_NAMES[161] = PATH_LANG + "_de" + PATH_TEXT;
        RES_NAMES[162] = PATH_LANG + "_es" + PATH_TEXT;
        RES_NAMES[163] = PATH_LANG + "_fr" + PATH_TEXT;
        RES_NAMES[164] = PATH_LANG + "_it" + PATH_TEXT;
        // RES_CONFIGS[161] references this index from slot 5, which holds language-independent
        // resources.
        RES_NAMES[165] = PATH_LANG + "_common" + PATH_TEXT;
        
        // Common
        // Images (24)
        RES_NAMES[0] = PATH_IMAGES + "amalogo" + PATH_IMAGE;
        // For indices 0 to 20 the RES_CONFIGS index equals the RES_NAMES index, so
        // RES_CONFIGS[7][5] = {1, 7} loads "/flag_italy.png".
        RES_NAMES[1] = PATH_IMAGES + "cloud_big" + PATH_IMAGE;
        RES_NAMES[2] = PATH_IMAGES + "cloud_medium" + PATH_IMAGE;
        RES_NAMES[3] = PATH_IMAGES + "cloud_small" + PATH_IMAGE;
        RES_NAMES[4] = PATH_IMAGES + "cslogo" + PATH_IMAGE;
        RES_NAMES[5] = PATH_IMAGES + "flag_france" + PATH_IMAGE;
        RES_NAMES[6] = PATH_IMAGES + "flag_germany" + PATH_IMAGE;
        RES_NAMES[7] = PATH_IMAGES + "flag_italy" + PATH_IMAGE;
        RES_NAMES[8] = PATH_IMAGES + "flag_spain" + PATH_IMAGE;
        RES_NAMES[9] = PATH_IMAGES + "flag_united_kingdom" + PATH_IMAGE;
        RES_NAMES[10] = PATH_IMAGES + "help_blue_switch" + PATH_IMAGE;
        RES_NAMES[11] = PATH_IMAGES + "help_collapsible_tile" + PATH_IMAGE;
        RES_NAMES[12] = PATH_IMAGES + "help_end_tile" + PATH_IMAGE;
        RES_NAMES[13] = PATH_IMAGES + "help_ghost_block" + PATH_IMAGE;
        RES_NAMES[14] = PATH_IMAGES + "help_laser" + PATH_IMAGE;
        RES_NAMES[15] = PATH_IMAGES + "help_mirror_block" + PATH_IMAGE;
        RES_NAMES[16] = PATH_IMAGES + "help_red_switch" + PATH_IMAGE;
        RES_NAMES[17] = PATH_IMAGES + "help_teleport" + PATH_IMAGE;
        RES_NAMES[18] = PATH_IMAGES + "menu_button" + PATH_IMAGE;
        RES_NAMES[19] = PATH_IMAGES + "switch_to_ghost_block" + PATH_IMAGE;
        RES_NAMES[20] = PATH_IMAGES + "switch_to_master_block" + PATH_IMAGE;
        // Only three title images exist; RES_CONFIGS[21] selects one per language slot and reuses
        // this English one for slots 0, 1 and 4.
        RES_NAMES[21] = PATH_IMAGES + "title_en" + PATH_IMAGE;
        RES_NAMES[22] = PATH_IMAGES + "title_es" + PATH_IMAGE;
        RES_NAMES[23] = PATH_IMAGES + "title_fr" + PATH_IMAGE;
        // Animations (29)
        RES_NAMES[24] = PATH_ANIMATIONS + "arrows" + PATH_IMAGE;
        // The sheets at 24 to 37 are referenced by RES_CONFIGS 22 to 35, two below the name index:
        // RES_CONFIGS[25] = {1, 27} loads "/master_block.png".
        RES_NAMES[25] = PATH_ANIMATIONS + "ghost_block" + PATH_IMAGE;
        RES_NAMES[26] = PATH_ANIMATIONS + "ghost_block_glow" + PATH_IMAGE;
        RES_NAMES[27] = PATH_ANIMATIONS + "master_block" + PATH_IMAGE;
        RES_NAMES[28] = PATH_ANIMATIONS + "mirror_block" + PATH_IMAGE;
        RES_NAMES[29] = PATH_ANIMATIONS + "decorations" + PATH_IMAGE;
        RES_NAMES[30] = PATH_ANIMATIONS + "effect_start_level" + PATH_IMAGE;
        RES_NAMES[31] = PATH_ANIMATIONS + "ghost_block_spawn_effect" + PATH_IMAGE;
        RES_NAMES[32] = PATH_ANIMATIONS + "mirror_block_spawn_effect" + PATH_IMAGE;
        RES_NAMES[33] = PATH_ANIMATIONS + "move_effect" + PATH_IMAGE;
        RES_NAMES[34] = PATH_ANIMATIONS + "popup" + PATH_IMAGE;
        RES_NAMES[35] = PATH_ANIMATIONS + "teleport" + PATH_IMAGE;
        RES_NAMES[36] = PATH_ANIMATIONS + "teleport_ghost" + PATH_IMAGE;
        RES_NAMES[37] = PATH_ANIMATIONS + "teleport_mirror" + PATH_IMAGE;
        RES_NAMES[38] = PATH_ANIMATIONS + "arrow_pointing_block" + PATH_ANIMATION;
        // Same base name as index 24 but a different suffix, so both resolve to distinct
        // root-level files.
        RES_NAMES[39] = PATH_ANIMATIONS + "arrows" + PATH_ANIMATION;
        RES_NAMES[40] = PATH_ANIMATIONS + "block_master" + PATH_ANIMATION;
        RES_NAMES[41] = PATH_ANIMATIONS + "block_mirror" + PATH_ANIMATION;
        RES_NAMES[42] = PATH_ANIMATIONS + "block_ghost" + PATH_ANIMATION;
        RES_NAMES[43] = PATH_ANIMATIONS + "block_ghost_block_glow" + PATH_ANIMATION;
        RES_NAMES[44] = PATH_ANIMATIONS + "decorations" + PATH_ANIMATION;
        RES_NAMES[45] = PATH_ANIMATIONS + "effect_start_level" + PATH_ANIMATION;
        RES_NAMES[46] = PATH_ANIMATIONS + "ghost_block_spawn_effect" + PATH_ANIMATION;
        RES_NAMES[47] = PATH_ANIMATIONS + "mirror_block_spawn_effect" + PATH_ANIMATION;
        RES_NAMES[48] = PATH_ANIMATIONS + "move_effect" + PATH_ANIMATION;
        RES_NAMES[49] = PATH_ANIMATIONS + "popup" + PATH_ANIMATION;
        RES_NAMES[50] = PATH_ANIMATIONS + "teleport" + PATH_ANIMATION;
        RES_NAMES[51] = PATH_ANIMATIONS + "teleport_ghost" + PATH_ANIMATION;
        RES_NAMES[52] = PATH_ANIMATIONS + "teleport_mirror" + PATH_ANIMATION;
        // Backgrounds (3)
        RES_NAMES[53] = PATH_IMAGES + "gameplay" + PATH_IMAGE;
        // RES_CONFIGS 51 to 53 reference the backgrounds at 53 to 55, keeping the offset of two.
        RES_NAMES[54] = PATH_IMAGES + "menu_and_splash_bg" + PATH_IMAGE;
        RES_NAMES[55] = PATH_IMAGES + "outro_splash" + PATH_IMAGE;
        // Fonts (7)
        RES_NAMES[56] = PATH_FONTS + "arialuni_black" + PATH_IMAGE;
        // The font images at 56 to 59 are referenced by RES_CONFIGS 54 to 57 as plain images; the
        // font configs 58 to 61 then point back to those config indices.
        RES_NAMES[57] = PATH_FONTS + "cooper_black_orange_black" + PATH_IMAGE;
        RES_NAMES[58] = PATH_FONTS + "cooper_black_yellow_black" + PATH_IMAGE;
        RES_NAMES[59] = PATH_FONTS + "radio_stars_yellow_black" + PATH_IMAGE;
        // This one .font file is shared by RES_CONFIGS 58 and 59, which differ only in the image
        // config they pair it with (56 yellow, 55 orange).
        RES_NAMES[60] = PATH_FONTS + "cooper_black" + PATH_FONT;
        RES_NAMES[61] = PATH_FONTS + "arialuni" + PATH_FONT;
        RES_NAMES[62] = PATH_FONTS + "radio_stars" + PATH_FONT;
        // Distributable (1)
        RES_NAMES[63] = PATH_ICON;
        // Levels (60)
        RES_NAMES[64] = PATH_MAPS + "1" + PATH_MAP;
        // Level n is stored at RES_NAMES[63 + n] and configured at RES_CONFIGS[62 + n]; for level
        // 10 that is "/l10.dat" at 73 and RES_CONFIGS[72] = {0, 73}.
        RES_NAMES[65] = PATH_MAPS + "2" + PATH_MAP;
        RES_NAMES[66] = PATH_MAPS + "3" + PATH_MAP;
        RES_NAMES[67] = PATH_MAPS + "4" + PATH_MAP;
        RES_NAMES[68] = PATH_MAPS + "5" + PATH_MAP;
        RES_NAMES[69] = PATH_MAPS + "6" + PATH_MAP;
        RES_NAMES[70] = PATH_MAPS + "7" + PATH_MAP;
        RES_NAMES[71] = PATH_MAPS + "8" + PATH_MAP;
        RES_NAMES[72] = PATH_MAPS + "9" + PATH_MAP;
        RES_NAMES[73] = PATH_MAPS + "10" + PATH_MAP;
        RES_NAMES[74] = PATH_MAPS + "11" + PATH_MAP;
        RES_NAMES[75] = PATH_MAPS + "12" + PATH_MAP;
        RES_NAMES[76] = PATH_MAPS + "13" + PATH_MAP;
        RES_NAMES[77] = PATH_MAPS + "14" + PATH_MAP;
        RES_NAMES[78] = PATH_MAPS + "15" + PATH_MAP;
        RES_NAMES[79] = PATH_MAPS + "16" + PATH_MAP;
        RES_NAMES[80] = PATH_MAPS + "17" + PATH_MAP;
        RES_NAMES[81] = PATH_MAPS + "18" + PATH_MAP;
        RES_NAMES[82] = PATH_MAPS + "19" + PATH_MAP;
        RES_NAMES[83] = PATH_MAPS + "20" + PATH_MAP;
        RES_NAMES[84] = PATH_MAPS + "21" + PATH_MAP;
        RES_NAMES[85] = PATH_MAPS + "22" + PATH_MAP;
        RES_NAMES[86] = PATH_MAPS + "23" + PATH_MAP;
        RES_NAMES[87] = PATH_MAPS + "24" + PATH_MAP;
        RES_NAMES[88] = PATH_MAPS + "25" + PATH_MAP;
        RES_NAMES[89] = PATH_MAPS + "26" + PATH_MAP;
        RES_NAMES[90] = PATH_MAPS + "27" + PATH_MAP;
        RES_NAMES[91] = PATH_MAPS + "28" + PATH_MAP;
        RES_NAMES[92] = PATH_MAPS + "29" + PATH_MAP;
        RES_NAMES[93] = PATH_MAPS + "30" + PATH_MAP;
        RES_NAMES[94] = PATH_MAPS + "31" + PATH_MAP;
        RES_NAMES[95] = PATH_MAPS + "32" + PATH_MAP;
        RES_NAMES[96] = PATH_MAPS + "33" + PATH_MAP;
        RES_NAMES[97] = PATH_MAPS + "34" + PATH_MAP;
        RES_NAMES[98] = PATH_MAPS + "35" + PATH_MAP;
        RES_NAMES[99] = PATH_MAPS + "36" + PATH_MAP;
        RES_NAMES[100] = PATH_MAPS + "37" + PATH_MAP;
        RES_NAMES[101] = PATH_MAPS + "38" + PATH_MAP;
        RES_NAMES[102] = PATH_MAPS + "39" + PATH_MAP;
        RES_NAMES[103] = PATH_MAPS + "40" + PATH_MAP;
        RES_NAMES[104] = PATH_MAPS + "41" + PATH_MAP;
        RES_NAMES[105] = PATH_MAPS + "42" + PATH_MAP;
        RES_NAMES[106] = PATH_MAPS + "43" + PATH_MAP;
        RES_NAMES[107] = PATH_MAPS + "44" + PATH_MAP;
        RES_NAMES[108] = PATH_MAPS + "45" + PATH_MAP;
        RES_NAMES[109] = PATH_MAPS + "46" + PATH_MAP;
        RES_NAMES[110] = PATH_MAPS + "47" + PATH_MAP;
        RES_NAMES[111] = PATH_MAPS + "48" + PATH_MAP;
        RES_NAMES[112] = PATH_MAPS + "49" + PATH_MAP;
        RES_NAMES[113] = PATH_MAPS + "50" + PATH_MAP;
        RES_NAMES[114] = PATH_MAPS + "51" + PATH_MAP;
        RES_NAMES[115] = PATH_MAPS + "52" + PATH_MAP;
        RES_NAMES[116] = PATH_MAPS + "53" + PATH_MAP;
        RES_NAMES[117] = PATH_MAPS + "54" + PATH_MAP;
        RES_NAMES[118] = PATH_MAPS + "55" + PATH_MAP;
        RES_NAMES[119] = PATH_MAPS + "56" + PATH_MAP;
        RES_NAMES[120] = PATH_MAPS + "57" + PATH_MAP;
        RES_NAMES[121] = PATH_MAPS + "58" + PATH_MAP;
        RES_NAMES[122] = PATH_MAPS + "59" + PATH_MAP;
        // Level 60 at index 123 is the last map; the next index starts the gmg group.
        RES_NAMES[123] = PATH_MAPS + "60" + PATH_MAP;
        // GMG ads (5 * 4 + 1)
        RES_NAMES[124] = PATH_IMAGES + "gmg/GMG_App_description_en" + PATH_TEXT;
        // The gmg names come in blocks of four per language, one .txt description followed by
        // three images. The block order is en, fr, it, de, es, which differs from the en, de, es,
        // fr, it slot order used by RES_CONFIGS. The description files use PATH_TEXT under the
        // image prefix, so they resolve to "/gmg/GMG_App_description_en.txt".
        RES_NAMES[125] = PATH_IMAGES + "gmg/generic_app1_en" + PATH_IMAGE;
        RES_NAMES[126] = PATH_IMAGES + "gmg/generic_app2_en" + PATH_IMAGE;
        RES_NAMES[127] = PATH_IMAGES + "gmg/generic_app3_en" + PATH_IMAGE;
        RES_NAMES[128] = PATH_IMAGES + "gmg/GMG_App_description_fr" + PATH_TEXT;
        RES_NAMES[129] = PATH_IMAGES + "gmg/generic_app1_fr" + PATH_IMAGE;
        RES_NAMES[130] = PATH_IMAGES + "gmg/generic_app2_fr" + PATH_IMAGE;
        RES_NAMES[131] = PATH_IMAGES + "gmg/generic_app3_fr" + PATH_IMAGE;
        RES_NAMES[132] = PATH_IMAGES + "gmg/GMG_App_description_it" + PATH_TEXT;
        RES_NAMES[133] = PATH_IMAGES + "gmg/generic_app1_it" + PATH_IMAGE;
        RES_NAMES[134] = PATH_IMAGES + "gmg/generic_app2_it" + PATH_IMAGE;
        RES_NAMES[135] = PATH_IMAGES + "gmg/generic_app3_it" + PATH_IMAGE;
        RES_NAMES[136] = PATH_IMAGES + "gmg/GMG_App_description_de" + PATH_TEXT;
        RES_NAMES[137] = PATH_IMAGES + "gmg/generic_app1_de" + PATH_IMAGE;
        RES_NAMES[138] = PATH_IMAGES + "gmg/generic_app2_de" + PATH_IMAGE;
        RES_NAMES[139] = PATH_IMAGES + "gmg/generic_app3_de" + PATH_IMAGE;
        RES_NAMES[140] = PATH_IMAGES + "gmg/GMG_App_description_es" + PATH_TEXT;
        RES_NAMES[141] = PATH_IMAGES + "gmg/generic_app1_es" + PATH_IMAGE;
        RES_NAMES[142] = PATH_IMAGES + "gmg/generic_app2_es" + PATH_IMAGE;
        RES_NAMES[143] = PATH_IMAGES + "gmg/generic_app3_es" + PATH_IMAGE;
        // A single name outside the per-language blocks, which brings the group to 5 * 4 + 1 = 21
        // entries.
        RES_NAMES[144] = PATH_IMAGES + "gmg/generic_operator" + PATH_IMAGE;
        // Sounds (15)
        RES_NAMES[145] = PATH_SOUNDS + "theme1.mid";
        // The sound suffix is written into each literal instead of using a suffix constant, so
        // "/theme1.mid" is built from PATH_SOUNDS alone.
        RES_NAMES[146] = PATH_SOUNDS + "theme2.mid";
        RES_NAMES[147] = PATH_SOUNDS + "theme3.mid";
        RES_NAMES[148] = PATH_SOUNDS + "fall.mid";
        RES_NAMES[149] = PATH_SOUNDS + "laser_off.mid";
        RES_NAMES[150] = PATH_SOUNDS + "laser_on.mid";
        RES_NAMES[151] = PATH_SOUNDS + "level_end.mid";
        RES_NAMES[152] = PATH_SOUNDS + "level_start.mid";
        RES_NAMES[153] = PATH_SOUNDS + "move.mid";
        RES_NAMES[154] = PATH_SOUNDS + "open_close_bridge.mid";
        RES_NAMES[155] = PATH_SOUNDS + "spawn_ghost_block.mid";
        RES_NAMES[156] = PATH_SOUNDS + "spawn_mirror_block.mid";
        RES_NAMES[157] = PATH_SOUNDS + "switch_blocks.mid";
        RES_NAMES[158] = PATH_SOUNDS + "teleport_end.mid";
        RES_NAMES[159] = PATH_SOUNDS + "teleport_start.mid";
    }

    // Resources (configurations, i.e. arrays of arrays: [type, path name(s), tag(s)])
    // The 1st element is the type of resource with these possible values:
    // 0   -> Maps
    // 1   -> Images
    // 2   -> Sounds
    // 3   -> Animations
    // 4   -> Fonts
    // 5   -> Strings
    // The second dimension is the language slot; slot 5 holds language-independent resources.
    public static final int[][][] RES_CONFIGS = new int[162][6][];
    /**
     * Each RES_CONFIGS[i] has six slots, and most entries fill only slot 5, leaving slots 0 to 4
     * null. Only entries 21 and 160 fill slots 0 to 4, and they leave slot 5 null. Element 0 of
     * each array is the type code, and the values after it are RES_NAMES indices or, for
     * animations and fonts, indices of other RES_CONFIGS entries.
     */
    static
    {
        // Example: type 1 (image) with name index 0, giving "/amalogo.png".
        RES_CONFIGS[0][5] = new int[] { 1, 0 };
        RES_CONFIGS[1][5] = new int[] { 1, 1 };
        RES_CONFIGS[2][5] = new int[] { 1, 2 };
        RES_CONFIGS[3][5] = new int[] { 1, 3 };
        RES_CONFIGS[4][5] = new int[] { 1, 4 };
        RES_CONFIGS[5][5] = new int[] { 1, 5 };
        RES_CONFIGS[6][5] = new int[] { 1, 6 };
        RES_CONFIGS[7][5] = new int[] { 1, 7 };
        RES_CONFIGS[8][5] = new int[] { 1, 8 };
        RES_CONFIGS[9][5] = new int[] { 1, 9 };
        RES_CONFIGS[10][5] = new int[] { 1, 10 };
        RES_CONFIGS[11][5] = new int[] { 1, 11 };
        RES_CONFIGS[12][5] = new int[] { 1, 12 };
        RES_CONFIGS[13][5] = new int[] { 1, 13 };
        RES_CONFIGS[14][5] = new int[] { 1, 14 };
        RES_CONFIGS[15][5] = new int[] { 1, 15 };
        RES_CONFIGS[16][5] = new int[] { 1, 16 };
        RES_CONFIGS[17][5] = new int[] { 1, 17 };
        RES_CONFIGS[18][5] = new int[] { 1, 18 };
        RES_CONFIGS[19][5] = new int[] { 1, 19 };
        RES_CONFIGS[20][5] = new int[] { 1, 20 };
        // One config per language slot rather than slot 5. Slots 0, 1 and 4 reuse name 21
        // ("/title_en.png"), while slot 2 uses 22 (es) and slot 3 uses 23 (fr). The assignment
        // order of slots does not matter because each writes a distinct slot.
        RES_CONFIGS[21][1] = new int[] { 1, 21 };
        RES_CONFIGS[21][0] = new int[] { 1, 21 };
        RES_CONFIGS[21][2] = new int[] { 1, 22 };
        RES_CONFIGS[21][3] = new int[] { 1, 23 };
        RES_CONFIGS[21][4] = new int[] { 1, 21 };
        // From here to 35 the config index is two below the name index, since 21 to 23 collapsed
        // into the single config 21.
        RES_CONFIGS[22][5] = new int[] { 1, 24 };
        RES_CONFIGS[23][5] = new int[] { 1, 25 };
        RES_CONFIGS[24][5] = new int[] { 1, 26 };
        RES_CONFIGS[25][5] = new int[] { 1, 27 };
        RES_CONFIGS[26][5] = new int[] { 1, 28 };
        RES_CONFIGS[27][5] = new int[] { 1, 29 };
        RES_CONFIGS[28][5] = new int[] { 1, 30 };
        RES_CONFIGS[29][5] = new int[] { 1, 31 };
        RES_CONFIGS[30][5] = new int[] { 1, 32 };
        RES_CONFIGS[31][5] = new int[] { 1, 33 };
        RES_CONFIGS[32][5] = new int[] { 1, 34 };
        RES_CONFIGS[33][5] = new int[] { 1, 35 };
        RES_CONFIGS[34][5] = new int[] { 1, 36 };
        RES_CONFIGS[35][5] = new int[] { 1, 37 };
        // Animation configs hold three values: type 3, the .anu name index, and a RES_CONFIGS
        // index. Here 22 is the config that loads "/arrows.png" (RES_NAMES[24]), and config 37
        // uses the same sheet.
        RES_CONFIGS[36][5] = new int[] { 3, 38, 22 };
        RES_CONFIGS[37][5] = new int[] { 3, 39, 22 };
        // The third value 25 is RES_CONFIGS[25] = {1, 27}, the "/master_block.png" sheet paired
        // with "/block_master.anu".
        RES_CONFIGS[38][5] = new int[] { 3, 40, 25 };
        RES_CONFIGS[39][5] = new int[] { 3, 41, 26 };
        RES_CONFIGS[40][5] = new int[] { 3, 42, 23 };
        RES_CONFIGS[41][5] = new int[] { 3, 43, 24 };
        RES_CONFIGS[42][5] = new int[] { 3, 44, 27 };
        RES_CONFIGS[43][5] = new int[] { 3, 45, 28 };
        RES_CONFIGS[44][5] = new int[] { 3, 46, 29 };
        RES_CONFIGS[45][5] = new int[] { 3, 47, 30 };
        RES_CONFIGS[46][5] = new int[] { 3, 48, 31 };
        RES_CONFIGS[47][5] = new int[] { 3, 49, 32 };
        RES_CONFIGS[48][5] = new int[] { 3, 50, 33 };
        RES_CONFIGS[49][5] = new int[] { 3, 51, 34 };
        RES_CONFIGS[50][5] = new int[] { 3, 52, 35 };
        // The backgrounds keep the offset of two: config 51 loads name 53, "/gameplay.png".
        RES_CONFIGS[51][5] = new int[] { 1, 53 };
        RES_CONFIGS[52][5] = new int[] { 1, 54 };
        RES_CONFIGS[53][5] = new int[] { 1, 55 };
        RES_CONFIGS[54][5] = new int[] { 1, 56 };
        RES_CONFIGS[55][5] = new int[] { 1, 57 };
        RES_CONFIGS[56][5] = new int[] { 1, 58 };
        RES_CONFIGS[57][5] = new int[] { 1, 59 };
        // Font configs hold four values: type 4, a 1 that is the same in all four, the .font name
        // index, and a RES_CONFIGS index. Here 60 is "/cooper_black.font" and 56 is
        // RES_CONFIGS[56] = {1, 58}, "/cooper_black_yellow_black.png".
        RES_CONFIGS[58][5] = new int[] { 4, 1, 60, 56 };
        // This config reuses font file 60 with image config 55, which loads
        // "/cooper_black_orange_black.png" (RES_NAMES[57]).
        RES_CONFIGS[59][5] = new int[] { 4, 1, 60, 55 };
        RES_CONFIGS[60][5] = new int[] { 4, 1, 61, 54 };
        RES_CONFIGS[61][5] = new int[] { 4, 1, 62, 57 };
        // The icon is loaded as type 1, the same type as the other PNG images.
        RES_CONFIGS[62][5] = new int[] { 1, 63 };
        // The map configs at 63 to 122 cover the 60 levels at RES_NAMES 64 to 123, one above the
        // config index.
        RES_CONFIGS[63][5] = new int[] { 0, 64 };
        RES_CONFIGS[64][5] = new int[] { 0, 65 };
        RES_CONFIGS[65][5] = new int[] { 0, 66 };
        RES_CONFIGS[66][5] = new int[] { 0, 67 };
        RES_CONFIGS[67][5] = new int[] { 0, 68 };
        RES_CONFIGS[68][5] = new int[] { 0, 69 };
        RES_CONFIGS[69][5] = new int[] { 0, 70 };
        RES_CONFIGS[70][5] = new int[] { 0, 71 };
        RES_CONFIGS[71][5] = new int[] { 0, 72 };
        RES_CONFIGS[72][5] = new int[] { 0, 73 };
        RES_CONFIGS[73][5] = new int[] { 0, 74 };
        RES_CONFIGS[74][5] = new int[] { 0, 75 };
        RES_CONFIGS[75][5] = new int[] { 0, 76 };
        RES_CONFIGS[76][5] = new int[] { 0, 77 };
        RES_CONFIGS[77][5] = new int[] { 0, 78 };
        RES_CONFIGS[78][5] = new int[] { 0, 79 };
        RES_CONFIGS[79][5] = new int[] { 0, 80 };
        RES_CONFIGS[80][5] = new int[] { 0, 81 };
        RES_CONFIGS[81][5] = new int[] { 0, 82 };
        RES_CONFIGS[82][5] = new int[] { 0, 83 };
        RES_CONFIGS[83][5] = new int[] { 0, 84 };
        RES_CONFIGS[84][5] = new int[] { 0, 85 };
        RES_CONFIGS[85][5] = new int[] { 0, 86 };
        RES_CONFIGS[86][5] = new int[] { 0, 87 };
        RES_CONFIGS[87][5] = new int[] { 0, 88 };
        RES_CONFIGS[88][5] = new int[] { 0, 89 };
        RES_CONFIGS[89][5] = new int[] { 0, 90 };
        RES_CONFIGS[90][5] = new int[] { 0, 91 };
        RES_CONFIGS[91][5] = new int[] { 0, 92 };
        RES_CONFIGS[92][5] = new int[] { 0, 93 };
        RES_CONFIGS[93][5] = new int[] { 0, 94 };
        RES_CONFIGS[94][5] = new int[] { 0, 95 };
        RES_CONFIGS[95][5] = new int[] { 0, 96 };
        RES_CONFIGS[96][5] = new int[] { 0, 97 };
        RES_CONFIGS[97][5] = new int[] { 0, 98 };
        RES_CONFIGS[98][5] = new int[] { 0, 99 };
        RES_CONFIGS[99][5] = new int[] { 0, 100 };
        RES_CONFIGS[100][5] = new int[] { 0, 101 };
        RES_CONFIGS[101][5] = new int[] { 0, 102 };
        RES_CONFIGS[102][5] = new int[] { 0, 103 };
        RES_CONFIGS[103][5] = new int[] { 0, 104 };
        RES_CONFIGS[104][5] = new int[] { 0, 105 };
        RES_CONFIGS[105][5] = new int[] { 0, 106 };
        RES_CONFIGS[106][5] = new int[] { 0, 107 };
        RES_CONFIGS[107][5] = new int[] { 0, 108 };
        RES_CONFIGS[108][5] = new int[] { 0, 109 };
        RES_CONFIGS[109][5] = new int[] { 0, 110 };
        RES_CONFIGS[110][5] = new int[] { 0, 111 };
        RES_CONFIGS[111][5] = new int[] { 0, 112 };
        RES_CONFIGS[112][5] = new int[] { 0, 113 };
        RES_CONFIGS[113][5] = new int[] { 0, 114 };
        RES_CONFIGS[114][5] = new int[] { 0, 115 };
        RES_CONFIGS[115][5] = new int[] { 0, 116 };
        RES_CONFIGS[116][5] = new int[] { 0, 117 };
        RES_CONFIGS[117][5] = new int[] { 0, 118 };
        RES_CONFIGS[118][5] = new int[] { 0, 119 };
        RES_CONFIGS[119][5] = new int[] { 0, 120 };
        RES_CONFIGS[120][5] = new int[] { 0, 121 };
        RES_CONFIGS[121][5] = new int[] { 0, 122 };
        RES_CONFIGS[122][5] = new int[] { 0, 123 };
        RES_CONFIGS[123][5] = new int[] { 0, 124 };
        RES_CONFIGS[124][5] = new int[] { 0, 125 };
        RES_CONFIGS[125][5] = new int[] { 0, 126 };
        RES_CONFIGS[126][5] = new int[] { 0, 127 };
        RES_CONFIGS[127][5] = new int[] { 0, 128 };
        RES_CONFIGS[128][5] = new int[] { 0, 129 };
        RES_CONFIGS[129][5] = new int[] { 0, 130 };
        RES_CONFIGS[130][5] = new int[] { 0, 131 };
        RES_CONFIGS[131][5] = new int[] { 0, 132 };
        RES_CONFIGS[132][5] = new int[] { 0, 133 };
        RES_CONFIGS[133][5] = new int[] { 0, 134 };
        RES_CONFIGS[134][5] = new int[] { 0, 135 };
        RES_CONFIGS[135][5] = new int[] { 0, 136 };
        RES_CONFIGS[136][5] = new int[] { 0, 137 };
        RES_CONFIGS[137][5] = new int[] { 0, 138 };
        RES_CONFIGS[138][5] = new int[] { 0, 139 };
        RES_CONFIGS[139][5] = new int[] { 0, 140 };
        RES_CONFIGS[140][5] = new int[] { 0, 141 };
        RES_CONFIGS[141][5] = new int[] { 0, 142 };
        RES_CONFIGS[142][5] = new int[] { 0, 143 };
        RES_CONFIGS[143][5] = new int[] { 0, 144 };
        // The sound configs start one below the name index: 144 loads 145, "/theme1.mid".
        RES_CONFIGS[144][5] = new int[] { 2, 145 };
        RES_CONFIGS[145][5] = new int[] { 2, 146 };
        RES_CONFIGS[146][5] = new int[] { 2, 147 };
        RES_CONFIGS[147][5] = new int[] { 2, 148 };
        // Configs 147 and 148 both name 148 ("/fall.mid"), so from 148 on the config index equals
        // the name index, as 159 loads 159.
        RES_CONFIGS[148][5] = new int[] { 2, 148 };
        RES_CONFIGS[149][5] = new int[] { 2, 149 };
        RES_CONFIGS[150][5] = new int[] { 2, 150 };
        RES_CONFIGS[151][5] = new int[] { 2, 151 };
        RES_CONFIGS[152][5] = new int[] { 2, 152 };
        RES_CONFIGS[153][5] = new int[] { 2, 153 };
        RES_CONFIGS[154][5] = new int[] { 2, 154 };
        RES_CONFIGS[155][5] = new int[] { 2, 155 };
        RES_CONFIGS[156][5] = new int[] { 2, 156 };
        RES_CONFIGS[157][5] = new int[] { 2, 157 };
        RES_CONFIGS[158][5] = new int[] { 2, 158 };
        RES_CONFIGS[159][5] = new int[] { 2, 159 };
        // The language strings are chosen per slot like the title image. Slot 1 loads 161 (de),
        // while 0, 2, 3 and 4 load 160, 162, 163 and 164 (en, es, fr, it). The third value 49 is
        // the same in all five slots.
        RES_CONFIGS[160][1] = new int[] { 5, 161, 49 };
        RES_CONFIGS[160][0] = new int[] { 5, 160, 49 };
        RES_CONFIGS[160][2] = new int[] { 5, 162, 49 };
        RES_CONFIGS[160][3] = new int[] { 5, 163, 49 };
        RES_CONFIGS[160][4] = new int[] { 5, 164, 49 };
        // The common texts sit in slot 5, so they are found whatever language slot is active,
        // unlike entry 160, whose slot 5 stays null.
        RES_CONFIGS[161][5] = new int[] { 5, 165, 11 };
    }
}
