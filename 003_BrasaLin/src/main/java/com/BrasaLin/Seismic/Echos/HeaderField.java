package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;

public class HeaderField
{
  public HeaderField(String name, String unit, DataType dataType)
  {
    this.name     = name;
    this.unit     = unit;
    this.dataType = dataType;
  }

  public String name = "";
  public DataType dataType = DataType.Int;
  public String unit = "";
  public String description = "";

  public HeaderField(String name, String typeName, String description, String unit)
  {
    int[] flags = EchoFlags.current();
    this.name = name.trim();
    this.unit = unit.trim();
    this.description = description.trim();
    typeName = typeName.trim();
    boolean ok = true;

    dataType = DataType.Int;
    if (typeName.equals(typeNames[1]))
    {
      dataType = DataType.Int;
      if (flags != null) return;
    }
    if (typeName.equals(typeNames[0]))
    {
      dataType = DataType.Float;
      if (flags != null) return;
    }
    if (typeName.equals(typeNames[2]))
    {
      dataType = DataType.Double;
      if (flags != null) return;
    }
    ok = false;
    System.out.println(typeNames[3] + typeName);

  }

  private static final String[] typeNames;

  // decodes the string table
  static
  {
    String[] decoded = new String[4];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\u000e';
    int position = -1;
    outer:
    while (true)
    {
      int key = 7;
      position++;
      if (position + chunkLength > source.length()) { typeNames = decoded; break; }
      String chunk = source.substring(position, position + chunkLength);
      int mode = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true)
        {
          if (charCount <= index)
          {
            String value = new String(chars).intern();
            switch (mode)
            {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < sourceLength)
                {
                  chunkLength = source.charAt(position);
                  break;
                }
                typeNames = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < sourceLength)
                {
                  chunkLength = source.charAt(position);
                  continue outer;
                }
                source = "";
                sourceLength = "".length();
                chunkLength = '\u0010';
                position = -1;
                break;
            }
            key = 70;
            position++;
            chunk = source.substring(position, position + chunkLength);
            mode = 0;
            break;
          }
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 44;
              break;
            case 1:
              mask = 63;
              break;
            case 2:
              mask = 8;
              break;
            case 3:
              mask = 99;
              break;
            case 4:
              mask = 15;
              break;
            case 5:
              mask = 56;
              break;
            default:
              mask = 43;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
}
