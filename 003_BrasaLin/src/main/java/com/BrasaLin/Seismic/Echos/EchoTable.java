package com.BrasaLin.Seismic.Echos;

import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of known header fields.
 * Each entry consists of four strings: name, unit, dataType, description.
 * This order is specified in addEntry().
 */
public class EchoTable {

    public static final String text;
    public static final String caption;
    public static final String summary;
    public static final String detail;
    public static final String prompt;
    public static final String hint;
    public static final String note;
    public static final String tip;
    public static final String heading;
    public static final String subtitle;
    public static final String message;
    public static final String warning;
    public static final String error;
    public static final String title;
    public static final String footer;
    public static final String banner;
    public static final String button;
    public static final String menu;
    public static final String option;
    public static final String notice;
    public static final String status;
    public static final String header;
    public static final String label;
    public static final String alert;

    // List to hold all header fields in this class.
    static List<HeaderField> entries;

    private static final String[] strings;

    // Decodes the packed string table at class load.
    static {
        String[] table = new String[541];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0006';
        int pos = -1;
        outer:
        while (true) {
            int key = 80;
            pos++;
            String chunk = (pos + chunkLength > packed.length() ? "" : packed.substring(pos, pos + chunkLength));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String decoded = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                table[count++] = decoded;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                strings = table;
                                error = strings[395];
                                message = strings[415];
                                title = strings[39];
                                heading = strings[478];
                                notice = strings[430];
                                subtitle = strings[517];
                                tip = strings[97];
                                menu = strings[66];
                                prompt = strings[495];
                                text = strings[188];
                                option = strings[122];
                                footer = strings[28];
                                button = strings[163];
                                label = strings[70];
                                caption = strings[509];
                                banner = strings[192];
                                summary = strings[191];
                                note = strings[497];
                                header = strings[299];
                                hint = strings[264];
                                alert = strings[426];
                                detail = strings[364];
                                status = strings[180];
                                warning = strings[493];
                                entries = new ArrayList<>();
                                break outer;
                            default:
                                table[count++] = decoded;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0019';
                                pos = -1;
                                break;
                        }
                        key = 113;
                        pos++;
                        chunk = (pos + chunkLength > packed.length() ? "" : packed.substring(pos, pos + chunkLength));
                        stage = 0;
                        break;
                    }
                    char c = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 43;
                            break;
                        case 1:
                            mask = 112;
                            break;
                        case 2:
                            mask = 3;
                            break;
                        case 3:
                            mask = 125;
                            break;
                        case 4:
                            mask = 72;
                            break;
                        case 5:
                            mask = 19;
                            break;
                        default:
                            mask = 33;
                            break;
                    }
                    chars[index] = (char) (c ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Add a new entry to the table.
     * @param name - header field name
     * @param unit - header field unit
     * @param dataType - header field data type
     * @param description - header field description
     */
    static void addEntry(String name, String unit, String dataType, String description){
        HeaderField h = new HeaderField( name, unit, dataType, description );
        entries.add(h);
    }

    /**
     * Search the header field table for a key and return its unit.
     * @param key - header field key
     * @return the unit or empty string if not found.
     */
    public static String lookup(String key) {
        int[] column = ColumnSet.columnIndexes();
        List<HeaderField> entries = getEntries();
        for(int i = 0; i < entries.size(); i++) {
            HeaderField e = entries.get( i );
            String unit = e.name;
            if (column == null) {
                return unit;
            }
            else {
                if (unit.equals(key)) return e.unit;
            }
        }
        return "";
    }

    /**
     * Default plot field names.
     * @return list of default plot field names
     */
    public static List<String> getDefaultNames() {
        List<String> names = new ArrayList<String>();
        names.add(option);
        int[] column = ColumnSet.columnIndexes();
        names.add(notice);
        names.add(header);
        names.add(label);
        names.add(prompt);
        names.add(note);
        names.add(tip);
        names.add(heading);
        names.add(subtitle);
        names.add(title);
        names.add(footer);
        names.add(banner);
        names.add(button);
        if (RefractionModel.current() != null) {
            ColumnSet.setColumnIndexes(new int[2]);
        }
        return names;
    }

    /**
     * Fills the table on first use.
     * @return table entries
     */
    public static List<HeaderField> getEntries() {
        if(entries.isEmpty()) {
            addEntry(strings[442], strings[248], strings[285], strings[255]);
            addEntry(strings[499], strings[324], strings[218], strings[335]);
            addEntry(strings[479], strings[324], strings[218], strings[51]);
            addEntry(strings[359], strings[31], strings[130], strings[500]);
            addEntry(strings[62], strings[535], strings[117], strings[197]);
            addEntry(strings[400], strings[324], strings[139], strings[175]);
            addEntry(strings[189], strings[535], strings[132], strings[307]);
            addEntry(strings[212], strings[324], strings[490], strings[485]);
            addEntry(strings[84], strings[535], strings[231], strings[368]);
            addEntry(strings[107], strings[535], strings[210], strings[296]);
            addEntry(strings[522], strings[308], strings[305], strings[266]);
            addEntry(strings[237], strings[535], strings[305], strings[166]);
            addEntry(strings[424], strings[232], strings[305], strings[201]);
            addEntry(strings[287], strings[324], strings[305], strings[152]);
            addEntry(strings[10], strings[324], strings[315], strings[329]);
            addEntry(strings[19], strings[324], strings[173], strings[349]);
            addEntry(strings[182], strings[535], strings[90], strings[216]);
            addEntry(strings[254], strings[535], strings[397], strings[185]);
            addEntry(strings[6], strings[324], strings[59], strings[105]);
            addEntry(strings[211], strings[324], strings[59], strings[514]);
            addEntry(strings[491], strings[324], strings[59], strings[444]);
            addEntry(strings[526], strings[324], strings[385], strings[178]);
            addEntry(strings[515], strings[535], strings[407], strings[150]);
            addEntry(strings[503], strings[324], strings[305], strings[215]);
            addEntry(strings[511], strings[535], strings[524], strings[55]);
            addEntry(strings[416], strings[232], strings[290], strings[251]);
            addEntry(strings[280], strings[535], strings[290], strings[403]);
            addEntry(strings[365], strings[232], strings[290], strings[78]);
            addEntry(strings[306], strings[324], strings[305], strings[528]);
            addEntry(strings[267], strings[324], strings[111], strings[350]);
            addEntry(strings[199], strings[324], strings[475], strings[453]);
            addEntry(strings[112], strings[324], strings[463], strings[91]);
            addEntry(strings[98], strings[535], strings[3], strings[131]);
            addEntry(strings[390], strings[324], strings[408], strings[381]);
            addEntry(strings[227], strings[535], strings[20], strings[229]);
            addEntry(strings[253], strings[324], strings[272], strings[259]);
            addEntry(strings[469], strings[535], strings[36], strings[345]);
            addEntry(strings[125], strings[535], strings[135], strings[480]);
            addEntry(strings[438], strings[535], strings[305], strings[32]);
            addEntry(strings[75], strings[535], strings[305], strings[449]);
            addEntry(strings[114], strings[324], strings[85], strings[283]);
            addEntry(strings[334], strings[324], strings[487], strings[374]);
            addEntry(strings[431], strings[324], strings[7], strings[102]);
            addEntry(strings[58], strings[535], strings[249], strings[505]);
            addEntry(strings[361], strings[324], strings[393], strings[47]);
            addEntry(strings[118], strings[535], strings[174], strings[443]);
            addEntry(strings[42], strings[324], strings[316], strings[279]);
            addEntry(strings[382], strings[535], strings[305], strings[145]);
            addEntry(strings[425], strings[324], strings[481], strings[404]);
            addEntry(strings[104], strings[535], strings[325], strings[176]);
            addEntry(strings[69], strings[324], strings[179], strings[339]);
            addEntry(strings[367], strings[535], strings[292], strings[81]);
            addEntry(strings[380], strings[535], strings[344], strings[30]);
            addEntry(strings[228], strings[324], strings[7], strings[140]);
            addEntry(strings[92], strings[324], strings[330], strings[300]);
            addEntry(strings[141], strings[324], strings[83], strings[375]);
            addEntry(strings[146], strings[324], strings[160], strings[336]);
            addEntry(strings[529], strings[324], strings[399], strings[136]);
            addEntry(strings[250], strings[324], strings[153], strings[37]);
            addEntry(strings[240], strings[324], strings[387], strings[256]);
            addEntry(strings[521], strings[535], strings[7], strings[23]);
            addEntry(strings[151], strings[324], strings[73], strings[466]);
            addEntry(strings[456], strings[324], strings[305], strings[428]);
            addEntry(strings[154], strings[324], strings[48], strings[13]);
            addEntry(strings[63], strings[324], strings[305], strings[172]);
            addEntry(strings[205], strings[324], strings[120], strings[41]);
            addEntry(strings[513], strings[324], strings[93], strings[238]);
            addEntry(strings[17], strings[324], strings[391], strings[138]);
            addEntry(strings[318], strings[324], strings[11], strings[236]);
            addEntry(strings[432], strings[324], strings[195], strings[465]);
            addEntry(strings[410], strings[324], strings[195], strings[40]);
            addEntry(strings[116], strings[324], strings[33], strings[422]);
            addEntry(strings[35], strings[324], strings[386], strings[113]);
            addEntry(strings[5], strings[324], strings[101], strings[52]);
            addEntry(strings[286], strings[535], strings[261], strings[388]);
            addEntry(strings[219], strings[324], strings[421], strings[510]);
            addEntry(strings[309], strings[535], strings[447], strings[406]);
            addEntry(strings[401], strings[324], strings[233], strings[161]);
            addEntry(strings[204], strings[535], strings[14], strings[103]);
            addEntry(strings[77], strings[535], strings[106], strings[225]);
            addEntry(strings[121], strings[535], strings[157], strings[100]);
            addEntry(strings[164], strings[324], strings[305], strings[207]);
            addEntry(strings[458], strings[535], strings[305], strings[488]);
            addEntry(strings[392], strings[535], strings[414], strings[214]);
            addEntry(strings[536], strings[324], strings[79], strings[82]);
            addEntry(strings[419], strings[535], strings[158], strings[108]);
            addEntry(strings[275], strings[324], strings[413], strings[366]);
            addEntry(strings[1], strings[324], strings[129], strings[409]);
            addEntry(strings[496], strings[324], strings[506], strings[328]);
            addEntry(strings[343], strings[324], strings[14], strings[235]);
            addEntry(strings[124], strings[324], strings[174], strings[470]);
            addEntry(strings[170], strings[324], strings[14], strings[289]);
            addEntry(strings[224], strings[324], strings[281], strings[471]);
            addEntry(strings[358], strings[324], strings[128], strings[417]);
            addEntry(strings[45], strings[324], strings[441], strings[86]);
            addEntry(strings[288], strings[324], strings[233], strings[273]);
            addEntry(strings[239], strings[324], strings[427], strings[268]);
            addEntry(strings[284], strings[324], strings[233], strings[454]);
            addEntry(strings[147], strings[324], strings[14], strings[109]);
            addEntry(strings[295], strings[324], strings[398], strings[376]);
            addEntry(strings[462], strings[324], strings[457], strings[15]);
            addEntry(strings[53], strings[324], strings[506], strings[327]);
            addEntry(strings[351], strings[324], strings[506], strings[133]);
            addEntry(strings[371], strings[324], strings[143], strings[450]);
            addEntry(strings[411], strings[324], strings[294], strings[271]);
            addEntry(strings[473], strings[324], strings[420], strings[270]);
            addEntry(strings[346], strings[324], strings[209], strings[242]);
            addEntry(strings[301], strings[324], strings[76], strings[12]);
            addEntry(strings[241], strings[324], strings[49], strings[467]);
            addEntry(strings[356], strings[324], strings[297], strings[246]);
            addEntry(strings[396], strings[535], strings[245], strings[171]);
            addEntry(strings[331], strings[535], strings[74], strings[537]);
            addEntry(strings[21], strings[324], strings[9], strings[276]);
            addEntry(strings[257], strings[324], strings[506], strings[24]);
            addEntry(strings[80], strings[324], strings[506], strings[436]);
            addEntry(strings[518], strings[535], strings[540], strings[377]);
            addEntry(strings[89], strings[324], strings[148], strings[222]);
            addEntry(strings[338], strings[324], strings[59], strings[434]);
            addEntry(strings[44], strings[535], strings[87], strings[484]);
            addEntry(strings[378], strings[535], strings[305], strings[494]);
            addEntry(strings[373], strings[324], strings[305], strings[262]);
            addEntry(strings[489], strings[324], strings[305], strings[126]);
            addEntry(strings[504], strings[324], strings[305], strings[144]);
            addEntry(strings[486], strings[535], strings[502], strings[134]);
            addEntry(strings[38], strings[324], strings[332], strings[68]);
            addEntry(strings[184], strings[324], strings[305], strings[2]);
            addEntry(strings[263], strings[324], strings[7], strings[523]);
            addEntry(strings[362], strings[324], strings[305], strings[319]);
            addEntry(strings[482], strings[535], strings[305], strings[60]);
            addEntry(strings[379], strings[232], strings[305], strings[394]);
            addEntry(strings[530], strings[535], strings[305], strings[302]);
            addEntry(strings[369], strings[232], strings[305], strings[512]);
            addEntry(strings[435], strings[535], strings[244], strings[360]);
            addEntry(strings[274], strings[324], strings[322], strings[56]);
            addEntry(strings[220], strings[324], strings[305], strings[95]);
            addEntry(strings[54], strings[324], strings[305], strings[159]);
            addEntry(strings[429], strings[535], strings[506], strings[29]);
            addEntry(strings[226], strings[535], strings[305], strings[34]);
            addEntry(strings[26], strings[535], strings[305], strings[459]);
            addEntry(strings[477], strings[535], strings[181], strings[445]);
            addEntry(strings[223], strings[535], strings[540], strings[507]);
            addEntry(strings[347], strings[535], strings[162], strings[310]);
            addEntry(strings[312], strings[535], strings[110], strings[464]);
            addEntry(strings[314], strings[324], strings[7], strings[519]);
            addEntry(strings[277], strings[324], strings[50], strings[348]);
            addEntry(strings[389], strings[535], strings[305], strings[383]);
            addEntry(strings[433], strings[324], strings[88], strings[71]);
            addEntry(strings[190], strings[324], strings[532], strings[402]);
            addEntry(strings[206], strings[324], strings[305], strings[291]);
            addEntry(strings[123], strings[324], strings[305], strings[476]);
            addEntry(strings[538], strings[535], strings[245], strings[202]);
            addEntry(strings[452], strings[324], strings[305], strings[198]);
            addEntry(strings[440], strings[535], strings[260], strings[278]);
            addEntry(strings[127], strings[232], strings[354], strings[508]);
            addEntry(strings[196], strings[535], strings[354], strings[533]);
            addEntry(strings[326], strings[232], strings[203], strings[461]);
            addEntry(strings[501], strings[535], strings[305], strings[460]);
            addEntry(strings[8], strings[324], strings[305], strings[352]);
            addEntry(strings[27], strings[324], strings[305], strings[531]);
            addEntry(strings[0], strings[324], strings[357], strings[155]);
            addEntry(strings[46], strings[535], strings[7], strings[208]);
            addEntry(strings[4], strings[324], strings[305], strings[337]);
            addEntry(strings[142], strings[324], strings[298], strings[439]);
            addEntry(strings[340], strings[324], strings[472], strings[221]);
            addEntry(strings[217], strings[535], strings[317], strings[234]);
            addEntry(strings[252], strings[324], strings[534], strings[72]);
            addEntry(strings[341], strings[324], strings[506], strings[363]);
            addEntry(strings[43], strings[324], strings[323], strings[446]);
            addEntry(strings[498], strings[535], strings[305], strings[423]);
            addEntry(strings[96], strings[535], strings[305], strings[405]);
            addEntry(strings[355], strings[324], strings[200], strings[186]);
            addEntry(strings[99], strings[324], strings[16], strings[539]);
            addEntry(strings[492], strings[324], strings[7], strings[342]);
            addEntry(strings[213], strings[324], strings[247], strings[455]);
            addEntry(strings[483], strings[324], strings[59], strings[412]);
            addEntry(strings[119], strings[324], strings[372], strings[353]);
            addEntry(strings[320], strings[535], strings[156], strings[243]);
            addEntry(strings[168], strings[324], strings[516], strings[64]);
            addEntry(strings[437], strings[324], strings[193], strings[258]);
            addEntry(strings[474], strings[535], strings[149], strings[321]);
            addEntry(strings[468], strings[324], strings[372], strings[94]);
            addEntry(strings[187], strings[324], strings[265], strings[293]);
            addEntry(strings[183], strings[324], strings[448], strings[384]);
            addEntry(strings[333], strings[324], strings[311], strings[418]);
            addEntry(strings[65], strings[324], strings[311], strings[25]);
            addEntry(strings[57], strings[324], strings[174], strings[269]);
            addEntry(strings[67], strings[324], strings[149], strings[525]);
            addEntry(strings[313], strings[324], strings[169], strings[177]);
            addEntry(strings[303], strings[324], strings[18], strings[304]);
            addEntry(strings[230], strings[324], strings[451], strings[527]);
            addEntry(strings[370], strings[324], strings[149], strings[520]);
            addEntry(strings[115], strings[324], strings[137], strings[22]);
            addEntry(strings[282], strings[324], strings[7], strings[61]);
            addEntry(strings[165], strings[324], strings[194], strings[167]);
        }
        return entries;
    }
}
