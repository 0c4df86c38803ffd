/*
 * Keeps one parameter's settings as a Swing tree node and keeps its value in step with a
 * ParameterTree. Each constructor stores the caller's metadata and value, then calls
 * initializeFromParameterTree. That call loads a stored value and activation flag when the tree
 * has them, or writes the caller's values into the tree when it does not. The value is held as
 * text in stringValue and is parsed by dataType only when it is read or written.
 * writeToParameterTree stores the activation flag and the typed value back into the tree. Failures
 * are reported to ExceptionMonitor.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ParameterTreeModelNode extends DefaultMutableTreeNode {

    // default fields
    public ParameterTreeModelNodeType type;
    public final String title;
    public final String key;
    public final boolean visible;

    // additional properties fields
    public final DataType dataType;
    /**
     * Holds the choice list for the list-options constructor; the other two constructors set it to
     * null.
     */
    public final List<String> options;
    String helpMessage;
    String errorMessage;
    /**
     * Holds the value as text for every data type; it is parsed into the typed tree entry only on
     * write.
     */
    String stringValue;
    /**
     * Set from the constructor's value before initializeFromParameterTree may replace stringValue,
     * so it keeps the caller's value rather than the stored one.
     */
    String defaultValue;
    boolean activated;
    /**
     * When stringValue equals this text, writeToParameterTree stores only the activation flag and
     * leaves the tree value unchanged.
     */
    String deactivatedText;

    /**
     * Filled once by the static block below and read by fixed index: messages at 0 to 5,
     * activation-key suffixes at 6 and 7.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Each entry starts empty, so any index the loop does not fill reads as an empty string.
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char partLength = '\b';
        int offset = -1;
        outer:
        while (true) {
            int key = 121;
            offset++;
            // The loop ends when no complete part of the current length is left in the source.
            if (offset + partLength > sourceLength) break;
            String part = source.substring(offset, offset + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    // Each char is XORed with the current key combined with a mask chosen by its
                    // position modulo 7.
                    switch (index % 7) {
                        case 0:
                            mask = 19;
                            break;
                        case 1:
                            mask = 67;
                            break;
                        case 2:
                            mask = 86;
                            break;
                        case 3:
                            mask = 21;
                            break;
                        case 4:
                            mask = 7;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 81;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        // The char right after each part gives the length of the next part.
                        if ((offset += partLength) < sourceLength) {
                            partLength = source.charAt(offset);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += partLength) < sourceLength) {
                            partLength = source.charAt(offset);
                            continue outer;
                        }
                        // When the first source runs out, decoding moves to a second source with
                        // key 27, a first part length of 10 and mode 0.
                        source = "";
                        sourceLength = "".length();
                        partLength = '\n';
                        offset = -1;
                        break;
                }
                key = 27;
                offset++;
                part = source.substring(offset, offset + partLength);
                mode = 0;
            }
        }
        strings = decoded;
    }

    public ParameterTreeModelNode(ParameterTree params, ParameterTreeModelNodeType type, String key, String title, DataType dataType, boolean visible, boolean activated, String value, String deactivatedText) {
        // general properties
        this.helpMessage = strings[4];
        this.errorMessage = strings[2];
        this.stringValue = "";
        this.defaultValue = "";
        // This placeholder is replaced at the end of the constructor by the deactivatedText
        // argument.
        this.deactivatedText = strings[0];
        this.type = type;
        this.title = title;
        this.key = key;
        this.dataType = dataType;
        this.visible = visible;
        this.stringValue = value;
        this.defaultValue = this.stringValue;
        this.options = null;
        this.activated = activated;
        this.deactivatedText = deactivatedText;
        // Must run last, because it builds keys from key, branches on dataType and parses
        // stringValue.
        this.initializeFromParameterTree(params);
    }

    /**
     * Unlike the overload above, this one keeps deactivatedText from the strings table.
     */
    public ParameterTreeModelNode(ParameterTree params, ParameterTreeModelNodeType type, String key, String title, DataType dataType, boolean visible, boolean activated, String value) {
        // general properties
        this.helpMessage = strings[4];
        this.errorMessage = strings[2];
        this.stringValue = "";
        this.defaultValue = "";
        this.deactivatedText = strings[0];
        this.type = type;
        this.title = title;
        this.key = key;
        this.dataType = dataType;
        this.visible = visible;
        this.stringValue = value;
        this.defaultValue = this.stringValue;
        this.options = null;
        this.activated = activated;
        this.initializeFromParameterTree(params);
    }

    /**
     * Uses different table entries for the help, error and deactivated texts than the other two
     * constructors.
     */
    public ParameterTreeModelNode(ParameterTree params, ParameterTreeModelNodeType type, String key, String title, DataType dataType, boolean visible, boolean activated, List<String> options, String value) {
        // general properties
        this.helpMessage = strings[5];
        this.errorMessage = strings[1];
        this.stringValue = "";
        this.defaultValue = "";
        this.deactivatedText = strings[3];
        this.type = type;
        this.title = title;
        this.key = key;
        this.dataType = dataType;
        this.visible = visible;
        this.stringValue = value;
        this.defaultValue = this.stringValue;
        this.options = options;
        this.activated = activated;
        this.initializeFromParameterTree(params);
    }

    /**
     * Initialize from parameter tree
     */
    void initializeFromParameterTree(ParameterTree params) {
        try {
            // A flag already stored in the tree wins over the constructor's activated argument; if
            // none is stored, the argument is written into the tree.
            String activeKey = this.key + strings[7];
            if (params.bool_exists(activeKey)) {
                this.activated = params.bool_get(activeKey);
            } else {
                params.bool_put(activeKey, activated);
            }
            // check for parameter
            if (this.dataType == DataType.Bool) {
                if (params.bool_exists(key)) {
                    this.stringValue = Boolean.toString(params.bool_get(key));
                } else {
                    // parseBoolean never throws: only "true", in any case, gives true, so "yes" is
                    // stored as false.
                    boolean value = Boolean.parseBoolean(this.stringValue);
                    params.bool_put(key, value);
                }
            } else if (this.dataType == DataType.Double) {
                if (params.double_exists(key)) {
                    this.stringValue = Double.toString(params.double_get(key));
                } else {
                    // Text that does not parse throws, and the catch below then leaves the tree
                    // without this entry.
                    double value = Double.parseDouble(this.stringValue);// parameter is double
                    params.double_put(key, value);
                }
            } else if (this.dataType == DataType.Int) {
                if (params.int_exists(key)) {
                    this.stringValue = Integer.toString(params.int_get(key));
                } else {
                    // parseInt rejects decimals, so a value of "3.5" throws here rather than being
                    // truncated.
                    int value = Integer.parseInt(this.stringValue);// parameter is int
                    params.int_put(key, value);
                }
            } else if (this.dataType == DataType.Long) {
                if (params.long_exists(key)) {
                    this.stringValue = Long.toString(params.long_get(key));
                } else {
                    long value = Long.parseLong(this.stringValue);// parameter is long
                    params.long_put(key, value);
                }
            } else if (this.dataType == DataType.Text) {
                if (params.string_exists(key)) {
                    this.stringValue = params.string_get(key);
                } else {
                    params.string_put(key, this.stringValue); // use default
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Gets whether a specified parameter is activated.
     */
    public static boolean getIsParameterActive(String key, ParameterTree params) throws Exception {
        // Returns true when no flag is stored, so a parameter never written to the tree counts as
        // active.
        try {
            // check if it was active
            boolean activated = true;
            String activeKey = key + strings[7];
            if (params.bool_exists(activeKey)) {
                activated = params.bool_get(activeKey);
            }
            return activated;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // Unlike the write path, the exception is logged and then rethrown to the caller.
            throw ex;
        }
    }

    /**
     * Gets whether the parameter is active.
     */
    public boolean getIsParameterActive(ParameterTree params) throws Exception {
        try {
            // check if it was active
            boolean activated = true;
            // Same lookup as the static overload, using this node's key.
            String actKey = this.key + strings[7];
            if (params.bool_exists(actKey)) {
                activated = params.bool_get(actKey);
            }
            return activated;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Write to parameter tree.
     */
    public void writeToParameterTree(ParameterTree params) {
        try {
            // save active state
            String actKey = this.key + strings[6];
            // The flag is written before the deactivated check, so it is saved even when the value
            // is not.
            params.bool_put(actKey, this.activated);
            // A null stringValue throws here; the catch logs it and nothing more is written.
            if (this.stringValue.equals(this.getDeactivatedText())) {
                return;
            }
            if (this.dataType == DataType.Bool) {
                boolean val = Boolean.parseBoolean(this.stringValue);
                params.bool_put(this.key, val);
            } else if (this.dataType == DataType.Double) {
                double val = Double.parseDouble(this.stringValue);
                params.double_put(this.key, val);
            } else if (this.dataType == DataType.Int) {
                // Parsed as a double first, so "3.7" is stored as 3 by truncation, and values
                // beyond the int range become Integer.MAX_VALUE or MIN_VALUE.
                int val = (int)Double.parseDouble(this.stringValue);
                params.int_put(this.key, val);
            } else if (this.dataType == DataType.Long) {
                // Same truncation as above, into the long range.
                long val = (long)Double.parseDouble(this.stringValue);
                params.long_put(this.key, val);
            } else if (this.dataType == DataType.Text) {
                params.string_put(this.key, this.stringValue);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // GETTER SETTER

    public String getStringValue() {return stringValue;}
    /**
     * Changes only the in-memory value; the tree changes when writeToParameterTree is called.
     */
    public void setStringValue(String stringValue) { this.stringValue = stringValue; }

    public String getDefaultValue() {return defaultValue;}
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

    public boolean getActivated() {return activated;}
    public void setActivated(boolean activated) {this.activated = activated;}

    public String getDeactivatedText() {return deactivatedText;}

    public String getHelpMessage() {return this.helpMessage;}
    public void setHelpMessage(String helpMessage) {this.helpMessage = helpMessage;}

    public String getErrorMessage() {return this.errorMessage;}
    public void setErrorMessage(String errorMessage) {this.errorMessage = errorMessage;}
}
