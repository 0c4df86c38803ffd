/*
 * Builds one field's record from a base name, its owner, type, description and hint, and derives
 * two more names by appending constant suffixes to the base name.
 */
package com.BrasaLin;
import com.BrasaLin.Refraction.RefractionModel;

public class FieldSpec {
    public Titled type;
    public String baseName, qualifiedName, derivedName;
    public String description;
    public String hint;
    final FieldOwner owner;
    /**
     * Filled once by the static block below; the constructor appends entry 1 to form qualifiedName
     * and entry 0 to form derivedName.
     */
    private static final String[] strings;

    // decodes the XOR-masked string constants
    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int k = 0; k < encoded.length; k++) {
            char[] data = encoded[k].toCharArray();
            int m = data.length;
            for (int b=0; m>b; b++) {
                // b%5 cycles through the five key entries, so position 7 is combined with the key
                // at index 2.
                data[b]=(char)(data[b]^(new int[]{82,64,66,3,53})[b%5]);
            }
            strings[k] = (new String(data)).intern();
        }
    }


    public FieldSpec(FieldOwner owner, String name, Titled type, String description, String hint) {

        boolean thor = DebugFlags3.flag;
        this.owner = owner;
        this.type = type;
        baseName = name;
        qualifiedName = name+strings[1];
        derivedName = name+strings[0];
        this.description = description;
        // When DebugFlags3.flag is set, each construction flips the shared static
        // RefractionModel.toggle, so two such constructions leave it as it was.
        this.hint = hint;if (thor) { RefractionModel.toggle = !RefractionModel.toggle; }
    }
}
