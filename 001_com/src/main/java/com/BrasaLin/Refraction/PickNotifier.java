/*
 * Shows option dialogs that ask the user how to handle delay-time picks, and acts on the choice. A
 * single lazily built instance reads the shared enabled flag from the application parameter tree,
 * and every public prompt returns at once while that flag is false. checkPendingPicks and
 * checkPicks first initialize the refraction model so that the current delay-time file can be
 * read. They then choose between refreshing the DelayTimeController and opening the pick dialog.
 * selectPick opens the column pick dialog for one pick and broadcasts PicksChanged when that
 * dialog reports done. Dialog texts come from a string table built in the static initializer.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeController;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Windows.Refraction.DelayTime.DataKinds;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.Picking.ColumnPickDialog;
import com.BrasaLin.Windows.Shared.OptionDialog;

public class PickNotifier
{
    /**
     * Static, so every instance shares it; the static initializer sets it to true, and the
     * constructor then replaces it with the stored parameter, which defaults to true.
     */
    public static boolean enabled;


    protected static PickNotifier instance;
    /**
     * Builds the instance on first use; returns null only if construction throws, and the
     * exception is printed rather than passed to the caller.
     */
    public static PickNotifier getInstance()
    {
        try {
            if (instance == null)
                try {
                    instance = new PickNotifier();
                } catch (Exception ex) {
                    throw ex;
                }

            return instance;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    protected PickNotifier()
    {
        try {
            // If reading the parameter fails, the exception is printed and enabled keeps the value
            // the static initializer gave it.
            enabled = SharedApplicationData.singleton().getParameterTree().bool_get(strings[2],true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    protected MessageBuilder messageBuilder = new MessageBuilder();

    public void onStart ()
    {

    }

    public void checkPendingPicks()
    {
        try {
            if (!enabled)
                return;
            // The model is initialized before current() is used, so the delay-time file reflects
            // the loaded model.
            RefractionModel.getInstance().initialize();


            DelayTimeFile file = RefractionModel.current().getDelayTimeFile();


            int pending = file.getCount();

            // With no pending entries no dialog is shown, so the user is asked only when there is
            // something to apply.
            if (pending < 1)
                return;

            OptionDialog.OptionCollection choices = new OptionDialog.OptionCollection();
            String updateValue = strings[17];
            String dontUpdateValue = strings[9];
            String updateReason = strings[13];
            choices.addOption(strings[10], updateReason, updateValue);
            // This second option has an empty label and returns dontUpdateValue, so any choice
            // other than the first skips the refresh.
            choices.addOption("", null, dontUpdateValue);
            String title = null;
            OptionDialog dialog = new OptionDialog(title,null,strings[10], choices);


            // selectedChoice is read right after the dialog is constructed, and the compare
            // ignores case.
            if (dialog.selectedChoice.equalsIgnoreCase(updateValue)) {
                DelayTimeController.getInstance().refresh();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    public void checkPicks() {
        try {
            if (!enabled)
                return;

            RefractionModel.getInstance().initialize();


            DelayTimeFile file = RefractionModel.current().getDelayTimeFile();


            int pending = file.getCount();

            OptionDialog.OptionCollection choices = new OptionDialog.OptionCollection();
            String updateValue = strings[3];
            String dontUpdateValue = strings[7];
            String dontUpdateOption = strings[9];
            // The reason text depends on whether the delay-time file has entries; for example, a
            // count of 0 picks the other reason text and leaves out the second option below.
            String updateReason = pending >= 1 ? strings[14] : strings[16];

            choices.addOption(strings[6], updateReason, updateValue);

            // The extra option exists only with pending entries; choosing it refreshes the
            // controller instead of opening the picks dialog.
            if (pending >= 1) {
                String dontUpdatePick = strings[15];
                choices.addOption(strings[11], dontUpdatePick, dontUpdateValue);
            }

            choices.addOption("", null, dontUpdateOption);
            String title = strings[5];
            OptionDialog dialog = new OptionDialog(title,null,strings[10], choices);


            // Choosing the first option opens the delay-time dialog on the Picks data kind.
            if (dialog.selectedChoice.equalsIgnoreCase(updateValue)) {
                DataKinds.DataKind dataKind = DataKinds.DataKind.Picks;
                new DelayTimeDialog2(dataKind,false);
            }

            if (dialog.selectedChoice.equalsIgnoreCase(dontUpdateValue)) {
                DelayTimeController.getInstance().refresh();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void selectPick(String pick)
    {
        try {
            if (!enabled)
                return;

            OptionDialog.OptionCollection choices = new OptionDialog.OptionCollection();

            String addPickValue = strings[4];
            String dontAddPicksValue = strings[1];
            // The pick name is placed into a format template, so the option text names the pick
            // being asked about.
            String dontAddPicksOption = String.format(strings[12],pick);
            String updateReason = strings[0] ;

            choices.addOption(updateReason, dontAddPicksOption, addPickValue);
            choices.addOption("", null, dontAddPicksValue);
            OptionDialog dialog = new OptionDialog(null, null,strings[8], choices);


            if (dialog.selectedChoice.equalsIgnoreCase(addPickValue))
            {
                ColumnPickDialog cpd = ColumnPickDialog.getInstance();

                cpd.open(pick);

                // PicksChanged is broadcast only when the column pick dialog reports done, so
                // listeners are not told about a dialog that was left without finishing.
                if (cpd.done)
                {
                    Messenger.broadcast(Messenger.Message.PicksChanged,null,null);
                }
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String strings[];
    // decodes the class's string table
    static
    {
        String[] result = new String[18];
        java.util.Arrays.fill(result, "");
        int index = 0;
        String s = "";
        int size = "".length();
        int batchSize = 29;
        int jobSize = -1;
        decode:
        while (true) {
            // The first pass XORs with 118 combined with the cycling key; the second pass uses 40.
            int mod = 118;

            jobSize++;
            // With the starting length of 29, the first chunk is characters 0 to 28, character 29
            // holds the next length, and the next chunk begins at 30.
            String job = s.substring(Math.min(jobSize, s.length()), Math.min(jobSize + batchSize, s.length()));
            // mode is -1 on the first pass, which reads the initial source string, and 0 on the
            // second pass, which reads the reloaded one.
            int mode = -1;

            while (true) {

                char[] workData = job.toCharArray();
                for (int i = 0; workData.length > i; i++) {
                    int workKey;
                    switch (i % 7) {
                        case 0:
                            workKey = 98;
                            break;
                        case 1:
                            workKey = 87;
                            break;
                        case 2:
                            workKey = 82;
                            break;
                        case 3:
                            workKey = 45;
                            break;
                        case 4:
                            workKey = 124;
                            break;
                        case 5:
                            workKey = 110;
                            break;
                        default:
                            workKey = 104;
                            break;
                    }
                    // Each character is XORed with mod combined with a key chosen from seven
                    // values by position modulo 7.
                    workData[i] = (char) (workData[i] ^ (mod ^ workKey));
                }
                String s_ = new String(workData).intern();
                switch (mode) {

                    case 0:
                        result[index++] = s_;
                        if ((jobSize += batchSize) < size) {
                            batchSize = s.charAt(jobSize);
                            break;
                        }
                        strings = result;
                        // The table is published only after both passes finish, and enabled and
                        // instance are set here as part of class setup, before any constructor
                        // runs.
                        enabled = true;
                        instance = null;
                        break decode;
                    default:
                        result[index++] = s_;
                        if ((jobSize += batchSize) < size) {
                            batchSize = s.charAt(jobSize);
                            continue decode;
                        }
                        // When the first source runs out, the second source is loaded with a
                        // starting chunk length of 75, and decoding continues into the same result
                        // array.
                        s = "";
                        size = "".length();
                        batchSize = 75;
                        jobSize = -1;
                        break;
                }
                // The code after the switch sets up the second pass: it switches the key and mode
                // and cuts the first chunk of the new source.
                mod = 40;
                jobSize++;
                job = s.substring(Math.min(jobSize, s.length()), Math.min(jobSize + batchSize, s.length()));
                mode = 0;
            }
        }
    }

    /**
     * Builds a message step by step from a buffer. After finish() hands out the text, the next
     * append or finish starts again from the reset text.
     */
    protected class MessageBuilder
    {
        public void reset()
        {
            // reset() sets a different start text than the field initializer; because needsReset
            // starts true, the first append or finish replaces the initial buffer.
            buffer = strings[1];
            needsReset = false;

        }
        protected String buffer = strings[0];
        protected boolean needsReset = true;

        public String finish()
        {
            if (needsReset)
            {
                reset();
            }
            // A closing text is added, and needsReset is set so the finished buffer is never
            // extended by a later call.
            buffer += strings[4] ;
            needsReset = true;
            return buffer;
        }
        public String append(String value,boolean finish)
        {
            try {


                if (needsReset) {
                    reset();
                }



                // Each value is followed by the separator text, so after append("a", false) and
                // append("b", true), the returned buffer holds the reset text, then "a",
                // separator, "b", separator and the closing text.
                buffer  += value + strings[2] ;

                if (finish)
                {
                    return finish();
                }

                // Calls that do not finish return this fixed text instead of the partial buffer.
                return strings[5];


            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Reached only when building the text threw; the exception is printed and this fixed
            // text is returned.
            return strings[3];
        }
        private static final String strings[];
        // decodes the builder's string table
        static
        {
            // Two-pass decoding like the outer class's, with six entries, keys 48 then 96, and
            // starting chunk lengths of 13 then 7.
            String[] result = new String[6];
            int index = 0;
            String s = "";
            int size = "".length();
            int batchSize = 13;
            int jobSize = -1;
            decode:
            while (true) {
                int mod = 48;

                jobSize++;
                String job = s.substring(Math.min(jobSize, s.length()), Math.min(jobSize + batchSize, s.length()));
                int mode = -1;

                while (true) {

                    char[] workData = job.toCharArray();
                    for (int i = 0; workData.length > i; i++) {
                        int workKey;
                        switch (i % 7) {
                            case 0:
                                workKey = 44;
                                break;
                            case 1:
                                workKey = 96;
                                break;
                            case 2:
                                workKey = 123;
                                break;
                            case 3:
                                workKey = 57;
                                break;
                            case 4:
                                workKey = 33;
                                break;
                            case 5:
                                workKey = 116;
                                break;
                            default:
                                workKey = 105;
                                break;
                        }
                        workData[i] = (char) (workData[i] ^ (mod ^ workKey));
                    }
                    String s_ = new String(workData).intern();
                    switch (mode) {

                        case 0:
                            result[index++] = s_;
                            if ((jobSize += batchSize) < size) {
                                batchSize = s.charAt(jobSize);
                                break;
                            }
                            strings = result;
                            break decode;
                        default:
                            result[index++] = s_;
                            if ((jobSize += batchSize) < size) {
                                batchSize = s.charAt(jobSize);
                                continue decode;
                            }
                            s = "";
                            size = "".length();
                            batchSize = 7;
                            jobSize = -1;
                            break;
                    }
                    mod = 96;
                    jobSize++;
                    job = s.substring(Math.min(jobSize, s.length()), Math.min(jobSize + batchSize, s.length()));
                    mode = 0;
                }
            }
        }
    }
}
