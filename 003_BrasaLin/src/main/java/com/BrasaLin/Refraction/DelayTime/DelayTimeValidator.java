/*
 * Checks a settings block when constructed and derives polygon culling flags from it. Construction
 * fails unless the settings are ready and have status 0. Any exception, including the one raised
 * when settings is null, is logged through ExceptionMonitor and rethrown. The error messages come
 * from a string table decoded in the static block.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.ConfigUtil;
import com.BrasaLin.Refraction.RefractionModel;

public class DelayTimeValidator
{
    // Settings
    protected DelayTimeSettings settings;

    // Protected Data State Fields
    protected DelayTimeState    delayTimeState = new DelayTimeState();
    /**
     * Inside and outside culling are exclusive, since each needs polygonUsage to equal a different
     * value, and both stay false when the shared RefractionModel settings are not ready.
     */
    protected boolean	        bCullInside;
    protected boolean	        bCullOutside;

    public DelayTimeValidator(DelayTimeSettings settings) throws Exception
    {
        try
        {
            RefractionModel rc = RefractionModel.getInstance();

            // Keep the settings block
            this.settings = settings;

            // Readiness is checked before status, so a block that fails both checks throws on the
            // readiness check.
            if (!this.settings.ready)
                throw new Exception(strings[1]);

            if (this.settings.status != 0)
                throw new Exception(strings[0]);

            // Polygon culling only applies when enabled in the context settings
            bCullInside =
                (rc.getSettings().isReady() &&
                 settings.polygonUsage == PolygonUsage.Inside);

            bCullOutside =
                (rc.getSettings().isReady() &&
                 settings.polygonUsage == PolygonUsage.Outside);

            // Apply the configuration setting
            if (this.settings.primaryName.equalsIgnoreCase(this.settings.secondaryName))
            {
                ConfigUtil.apply(Pecos.getColNameVel(0), this.settings.velocityColumn, settings.polygonUsage);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    private static final String[] strings;
    static {
        // Strings are stored XOR-encoded in length-prefixed chunks
        int[] keys = { 83, 118, 76, 29, 44, 27, 116 };
        String[] s = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Decodes like the other tables: each chunk has chunkLength characters, each character is
        // XORed with 43 combined with keys by offset mod 7, and the next length comes from the
        // character after the chunk.
        char chunkLength = '\u0018';
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (43 ^ keys[i % 7]));
            s[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(pos);
        }
        strings = s;
    }
}
