/*
 * Tab pane for geometry import, built by passing the current project session's data manager, the
 * first decoded string and ImportMode.Geometry to ConflictTabbedPane. The ComponentInfo methods
 * return entries of the same decoded table, so getDescription returns the same text the superclass
 * receives. isAvailable reports true in every case.
 */
package com.BrasaLin;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionModel;

public class GeometryEntry extends ConflictTabbedPane implements ComponentInfo
    {
    private static final String[] strings;

    // Decodes the string table used by this class
    static
        {
        String[] encoded = { "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
            {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
                {
                // This uses the same five-key cycle as the other string tables but with its own
                // keys, so a character at position 3 is XORed with 50.
                int key;
                switch (pos % 5)
                    {
                    case 0:
                        key = 111;
                        break;
                    case 1:
                        key = 83;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 50;
                        break;
                    default:
                        key = 125;
                        break;
                    }
                chars[pos] = (char) (chars[pos] ^ key);
                }
            // intern makes each decoded entry share the JVM's pooled instance of equal text.
            strings[index] = new String(chars).intern();
            }
        }

    //--Methods--------------------------------------------------------------------------------------------------------------------
    @Override
    public String getTitle() 
        {
        return strings[1];
        }
    
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public String getDescription()
        { 
        return strings[0]; 
        }
        
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public String getDetail()
        { 
        return strings[2]; 
        }
    
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public boolean isAvailable() 
        { 
        // No condition is checked, so this entry counts as available whenever it is asked.
        return true; 
        }

    //--=======================================================================================================================
    public GeometryEntry()
        { 
        // ProjectSession.get() must already return a session with a data manager when this tab is
        // built.
        super( ProjectSession.get().getDataManager(), strings[0], ImportMode.Geometry );
        }
    }
