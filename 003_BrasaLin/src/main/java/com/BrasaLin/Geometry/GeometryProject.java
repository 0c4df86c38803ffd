package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

public class GeometryProject extends GeometryProjectBase{

  private static final String[] strings;

  // builds the string table used by this class
  static{
    String[] decoded = new String[20];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = ""
        .length();
    char chunkLength = '\t';
    int position = -1;
    outer:
    while(true){
      int key = 69;
      position++;
      if (position + chunkLength > source.length()) { strings = decoded; break; }
      String chunk = source.substring(position,position + chunkLength);
      int stage = -1;
      while(true){
        char[] chars = chunk.toCharArray();
        int length = chars.length;
        int index = 0;
        while(true){
          if(length <= index){
            String value = new String(chars).intern();
            switch(stage){
              case 0:
                decoded[count++] = value;
                if((position += chunkLength) < sourceLength){
                  chunkLength = source.charAt(position);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if((position += chunkLength) < sourceLength){
                  chunkLength = source.charAt(position);
                  continue outer;
                }
                source = "";
                sourceLength = "".length();
                chunkLength = '\u0005';
                position = -1;
                break;
            }
            key = 43;
            position++;
            chunk = source.substring(position,position + chunkLength);
            stage = 0;
            break;
          }
          int mask;
          switch(index % 7){
            case 0:
              mask = 16;
              break;
            case 1:
              mask = 74;
              break;
            case 2:
              mask = 58;
              break;
            case 3:
              mask = 44;
              break;
            case 4:
              mask = 54;
              break;
            case 5:
              mask = 88;
              break;
            default:
              mask = 18;
              break;
          }
          chars[index] = (char)(chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
  
  public boolean loadSegments(Table_Abstract segmentTable){
    int guard = guardCode();
    try{

      segments.clear();
      
      int index_segment = segmentTable.column_indexOfColumn(strings[8]);
      int index_node1 = segmentTable.column_indexOfColumn(strings[17]);
      
      int index_attr1 = segmentTable.column_indexOfColumn(strings[19]);
      int index_attr2 = segmentTable.column_indexOfColumn(strings[18]);
      int index_attr3 = segmentTable.column_indexOfColumn(strings[5]);
      int index_x1A = segmentTable.column_indexOfColumn(strings[16]);
      int index_x2A = segmentTable.column_indexOfColumn(strings[2]);
      int index_x1B = segmentTable.column_indexOfColumn(strings[14]);
      int index_x2B = segmentTable.column_indexOfColumn(strings[7]);
      int index_y1A = segmentTable.column_indexOfColumn(strings[9]);
      int index_y2A = segmentTable.column_indexOfColumn(strings[4]);
      int index_y1B = segmentTable.column_indexOfColumn(strings[12]);
      int index_y2B = segmentTable.column_indexOfColumn(strings[3]);
      
      int segment_node1 = -1;
      int y1A;
      int y2A;
      int y1B;
      int y2B;
      int x1A;
      int x2A;
      int x1B;
      int x2B;
      
      Element2 element = new Element2();
      
      for(int row = 0; row < segmentTable.row_count(); row++){
        segment_node1 = segmentTable.getInt(row,index_node1);
        y1A = segmentTable.getInt(row,index_y1A);
        y2A = segmentTable.getInt(row,index_y2A);
        y1B = segmentTable.getInt(row,index_y1B);
        y2B = segmentTable.getInt(row,index_y2B);
        x1A = segmentTable.getInt(row,index_x1A);
        x2A = segmentTable.getInt(row,index_x2A);
        x1B = segmentTable.getInt(row,index_x1B);
        x2B = segmentTable.getInt(row,index_x2B);
        try{
          if(guard == 0){return (segment_node1 & 1) != 0;}
          if(segment_node1 < 1){
            if(element.endNodeId > 0){
              element.addSpan(x1A,x2A,y1A,y2A);
              element.addSpan(x1B,x2B,y1B,y2B);
            }
          }else{
            element = new Element2();
            element.endNodeId = segment_node1;
            element.addSpan(x1A,x2A,y1A,y2A);
            element.addSpan(x1B,x2B,y1B,y2B);
            element.attr3 = validOrDefault(segmentTable.getDouble(row,index_attr3),0);
            element.attr1 = validOrDefault(segmentTable.getDouble(row,index_attr1),0);
            element.attr2 = validOrDefault(segmentTable.getDouble(row,index_attr2),0);
            element.startNodeId = segmentTable.getInt(row,index_segment);
            segments.add(element);
          }
        }catch(Exception e){throw wrapException(e);}
        if(guard == 0){break;}
      }
      return true;
    }catch(Exception e){
      ExceptionMonitor.add(e);
      return false;
    }
  }
  
  protected double validOrDefault(double value,double defaultValue){
    return (Math.abs(value) < 99999.0) ? value : defaultValue;
  }
  
  public boolean loadNodes(Table_Abstract nodeTable){
    int guard = guardCode();
    try{
      
      nodes.clear();
      nodesById.clear();
      
      minNodeId = Integer.MAX_VALUE; 
      maxNodeId = Integer.MIN_VALUE;
      
      int index_id = nodeTable.column_indexOfColumn(strings[11]);
      int index_value1 = nodeTable.column_indexOfColumn(strings[10]);
      int index_value2 = nodeTable.column_indexOfColumn(strings[13]);
      int index_value3 = nodeTable.column_indexOfColumn(strings[15]);
      int index_value4 = nodeTable.column_indexOfColumn(strings[1]);
      int index_value5 = nodeTable.column_indexOfColumn(strings[0]);
      
      int position = 0;
      while(true){
        if(position < nodeTable.row_count()){
          Node2 node = new Node2();
          try{
            node.index = position;
            node.id = nodeTable.getInt(position,index_id);
            node.value1 = nodeTable.getDouble(position,index_value1);
            node.value2 = nodeTable.getDouble(position,index_value2);
            node.value3 = nodeTable.getDouble(position,index_value3);
            node.value4 = nodeTable.getDouble(position,index_value4);
            node.value5 = nodeTable.getDouble(position,index_value5);
            nodesById.put(node,node.id);
            minNodeId = Math.min(minNodeId,node.id);
            maxNodeId = Math.max(maxNodeId,node.id);
            position++;
            if(guard == 0){break;}
            continue;
          }catch(Exception e){throw wrapException(e);}
        }
        position = minNodeId;
        break;
      }
      
      for(int id = position; id <= maxNodeId; id++){
        try{
          boolean containsKey = nodesById.containsKey(id);
          if(guard == 0){return containsKey;}
          if(containsKey){
            nodes.add(nodesById.get(id));
          }
        }catch(Exception e){throw wrapException(e);}
      }
      return true;
    }catch(Exception e){
      ExceptionMonitor.add(e);
      return false;
    }
  }
  
  public void clearData(){
    try{
      nodes.clear();
      nodesById.clear();
      segments.clear();
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }
  
  public int minNodeId; public int maxNodeId;
  public ArrayList<Element2> segments = new ArrayList();
  public HashMap_Integers<Node2> nodesById = new HashMap_Integers();
  public ArrayList<Node2> nodes = new ArrayList();
  
  public class Element2{
    public int id = -9999;
    public int startNodeId = -9999;
    public int endNodeId = -9999;
    public double attr1 = 0;
    public double attr2 = 0;
    public double attr3 = 0;
    public double attr4 = 0;
    public double attr5 = 0;
    public double attr6 = 0;
    public ArrayList<Span> spans = new ArrayList();
    public boolean addSpan(int x1,int x2,int y1,int y2){
      if(x1 < 0 || x2 < 0 || y1 < 0 || y2 < 0){return false;}
      Span span = new Span(x1,x2,y1,y2);
      if(span.valid){spans.add(span);return true;}else{return false;}
    }
  }
  
  public class Span{
    public Span(int x1,int x2,int y1,int y2){
      this.x1 = x1;
      this.x2 = x2;
      this.y1 = y1;
      this.y2 = y2;
      valid = (x1 < x2 && (x2-x1) == (y2-y1));
    }
    public boolean valid = false;
    public int x1;
    public int x2;
    public int y1;
    public int y2;
  }
  
  public class Node2{
    public int index = -9999;
    public int id = -9999;
    public double value1 = 0;
    public double value2 = 0;
    public double value3 = 0;
    public double value4 = 0;
    public double value5 = 0;
  }
  
  public GeometryProject(String projectName) throws Exception{
    try{
      name = projectName;
      String projectsPath = SharedApplicationData.geometryProjectPath();
      dir = Tools_FileSystem.confirmSubDirectoryExists(projectsPath,name);
      path = dir + strings[6];
      param.read(path);
      loaded = true;
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }
  
  private static Exception wrapException(Exception exception){
    return exception;
  }

}
