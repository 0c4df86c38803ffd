package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

/**
 * The class creates a JTable that will display the list of system properties
 * and their values.
 */

public class SystemPropertiesTablePane extends TableScrollPane{
    
    
    
    /**
     * Constructor.
     */
    
    public SystemPropertiesTablePane(){
        
        try{
            table.setModel( new SystemPropertiesTableModel() );
            
            setColumnWidth( 0, 400 );
            setColumnWidth( 1, 800 );

        } catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    
    
    /**
    * Model to feed the table.
    */
    
    protected class SystemPropertiesTableModel extends AbstractTableModel {
        
        protected ArrayList<String>     keys;
        protected ArrayList<String>     values;
        
        
        public SystemPropertiesTableModel(){
            
            int[] flags = TableScrollPane.getFlags();
            

            try{
                keys = new ArrayList<String>();
                values = new ArrayList<String>();                

                String delimiter    = "";
                String listValue    = "";
                
                Properties props = System.getProperties();
                collect: {
                    for (Object obj : props.keySet()){
                        keys.add( obj.toString() );
                        if (flags != null){ break collect; }
                    }
                    Collections.sort( keys );
                }
                
                for (String propName : keys){
                    String propValue = props.getProperty( propName );
                    values.add( propValue );
                    
                    try{
                        boolean matchesDelimiter = propName.equalsIgnoreCase( columnNames[0] );
                        
                        if (flags != null){ return; }
                        
                        if (matchesDelimiter){ delimiter = propValue; }
                        if (propName.equalsIgnoreCase( columnNames[2] )){ listValue = propValue; }

                    }catch (Exception ex){
                       ex.printStackTrace();
                    }
                    
                    if (flags != null){ break; }
                }
                
                // Print the entries of the list-valued property one per line.
                if (listValue.length() > 5){    
                    ArrayList<String> tokens = Tools_Strings.tokenizer( listValue, delimiter, false );
                    System.out.println( columnNames[1] );
                    for(String token : tokens){
                        System.out.println(token);
                        if (flags != null){return;}
                    }
                    System.out.println( " " );
                }
                
            }catch (Exception ex){
               ex.printStackTrace();
            }
            
            
            
        }
        
        
        
        @Override public int getRowCount() { 
            return keys.size();
        }
        
        
        @Override public int getColumnCount() { 
            return 2;
        }
        
        
        @Override public Object getValueAt(int rowIndex, int columnIndex){ 
            try{                
                if ((rowIndex < 0) || (rowIndex >= keys.size())){ return ""; }
                
                if (columnIndex == 0){ return keys.get( rowIndex ); }
                
                else if (columnIndex == 1){ return values.get( rowIndex ); }
            } catch (Exception ex){ExceptionMonitor.add(ex);}
            
            return " ";
        }
        
        
        @Override public String getColumnName(int column){
            try{
                if(column == 0){return columnNames[5];} 
                
                if(column == 1){return columnNames[4];}
            } catch (Exception ex){ExceptionMonitor.add(ex);}
            
            
            return columnNames[3];
        }
        
        
        private static final String[] columnNames;
        
        // Decodes the strings from two encoded segments, each with its own key.
        static {
            String[] decoded = new String[6];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String[] segments = { "", "" };
            int[] segmentKeys = { 65, 73 };
            for (int segment = 0; segment < segments.length; segment++) {
                String encoded = segments[segment];
                int chunkLength = '\u000e';
                int pos = 0;
                while (true) {
                    if (pos + chunkLength > encoded.length()) break;
                    char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        int mask;
                        switch (i % 7) {
                            case 0:  mask = 42;  break;
                            case 1:  mask = 7;   break;
                            case 2:  mask = 18;  break;
                            case 3:  mask = 4;   break;
                            case 4:  mask = 22;  break;
                            case 5:  mask = 117; break;
                            default: mask = 42;  break;
                        }
                        chars[i] = (char) (chars[i] ^ (segmentKeys[segment] ^ mask));
                    }
                    decoded[count++] = new String(chars).intern();
                    pos += chunkLength;
                    if (pos >= encoded.length()) {
                        break;
                    }
                    chunkLength = encoded.charAt(pos);
                    pos++;
                }
            }
            columnNames = decoded;
        }
    }
    

}
