package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The class creates a JTable that will display the list of local environment variables
 * and their values.
 */

public class EnvironmentTablePane extends TableScrollPane {
    
    
    
    /**
     * Constructor.
     */
    
    public EnvironmentTablePane(){
        try{
            table.setModel( new EnvironmentTableModel() );
            
            setColumnWidth( 0, 400 );
            setColumnWidth( 1, 800 );

        } catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    
    
    /**
    * Model to feed the JTable.
    */
    
    protected class EnvironmentTableModel extends AbstractTableModel {
        
        protected ArrayList<String>     keys;
        protected ArrayList<String>     values;
        
        
        public EnvironmentTableModel(){
            int[] flags = TableScrollPane.getFlags();
            

            try{keys = new ArrayList<String>();
                values = new ArrayList<String>();
                
                Map<String, String> env = System.getenv();
                collect: {
                    for (String envName : env.keySet()){
                        keys.add( envName);
                        if (flags != null){ break collect; }
                    }
                    Collections.sort( keys );
                }

    
                for (String key : keys){
                    values.add( env.get( key) );
                    if (flags != null){ return; }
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
                if(column == 0){return columnNames[2];} 
                
                if(column == 1){return columnNames[0];}
            } catch (Exception ex){ExceptionMonitor.add(ex);}
            
            
            return columnNames[1];
        }
        
        
        private static final String[] columnNames;
        
        // Decodes the column names from length-prefixed encoded chunks.
        static {
            String[] decoded = new String[3];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String encoded = "";
            int chunkLength = '\u000e';
            int pos = 0;
            while (true) {
                if (pos + chunkLength > encoded.length()) break;
                char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:  mask = 48;  break;
                        case 1:  mask = 44;  break;
                        case 2:  mask = 77;  break;
                        case 3:  mask = 79;  break;
                        case 4:  mask = 105; break;
                        case 5:  mask = 124; break;
                        default: mask = 37;  break;
                    }
                    chars[i] = (char) (chars[i] ^ (50 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= encoded.length()) {
                    break;
                }
                chunkLength = encoded.charAt(pos);
                pos++;
            }
            columnNames = decoded;
        }
    }
    

}
