/*
 * Copies the fields of an XtParadigmSeisDataAttributeInfo into a read-only view when constructed
 * and exposes them through getters, while toString reads name and type from the wrapped info
 * itself. The constructor also asks EchoSettings for its sessions and, when that returns null,
 * passes a new RefractionModel array to RefractionModel.store. A static initializer fills the
 * _strings table that the constructor compares against.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionModel;

public class SeisAttributeView
 {
 /**
  * The wrapped info; the other fields are copies taken from it once in the constructor, so if info
  * changes later only getInfo and toString show it.
  */
 XtParadigmSeisDataAttributeInfo info;
 String survey;
 String lineId;
 String attrName;
 String attrType;
 int sampleCount, stackFold;
 int startIndex;
 int traceIndex;
 int dataType;
 private static final String[] _strings;

 public SeisAttributeView(XtParadigmSeisDataAttributeInfo info)
  {
  RefractionModel[] contexts;
  contexts = EchoSettings.getSessions();

  this.info = info;

  survey = this.info.getSurvey();
  lineId = this.info.getLineId();
  sampleCount = this.info.getSampleCount();
  stackFold = this.info.getStackFold();
  attrName = this.info.getAttrName();
  attrType = this.info.getAttrType();
  startIndex = this.info.getStartIndex();
  traceIndex = this.info.getTraceIndex();
  dataType = this.info.getDataType();

  // attrName must be non-null here, or equals throws NullPointerException; the comparison uses the
  // first two entries of _strings.
  if(attrName.equals(_strings[1]) && attrType.equals(_strings[0]))
   {
   int matches = 0;
   matches++;
   }

  // The array has one slot and that slot is null.
  if(contexts == null)
   RefractionModel.store(new RefractionModel[1]);
  }

 public XtParadigmSeisDataAttributeInfo getInfo()
  {
  return info;
  }

 public String getSurvey()
  {
  return survey;
  }

 public String getLineId()
  {
  return lineId;
  }

 public int getSampleCount()
  {
  return sampleCount;
  }

 public int getStackFold()
  {
  return stackFold;
  }

 public String getAttrName()
  {
  return attrName;
  }

 public String getAttrType()
  {
  return attrType;
  }

 public int getStartIndex()
  {
  return startIndex;
  }

 public int getTraceIndex()
  {
  return traceIndex;
  }

 public int getDataType()
  {
  return dataType;
  }

 @Override
 public String toString()
  {
  // Reads from info rather than the copied fields.
  String text = info.getAttrName() + " " + info.getAttrType();
  return text;
  }

 static
  {
  // Runs once, before any instance exists: it takes each segment of encryptedString, XORs every
  // char with a constant and a key cycling through seven values by position, and reads the next
  // segment's length from the char after the segment.
  String encryptedStrings[] = null;
  String encryptedString = "";
  int stringIndex = 0;
  int encryptedLength = encryptedString.length();
  char segmentLength = '\007';
  encryptedStrings = new String[2];
  java.util.Arrays.fill(encryptedStrings, "");
  int number = -1;
  decode:
  do
   {
   number++;
   if (number + segmentLength > encryptedString.length()) { _strings = encryptedStrings; break; }
   String substring = encryptedString.substring(number, number + segmentLength);
   char[] chars = substring.toCharArray();
   substring = null;
   for (int charCount = chars.length, position = 0; charCount > position ; position++)
    {
    int key;
    switch (position % 7)
     {
     case 0: key = 61; break;

     case 1: key = 52; break;

     case 2: key = 17; break;

     case 3: key = 59; break;

     case 4: key = 89; break;

     case 5: key = 25; break;

     default: key = 49; break;

     }
    chars[position] = (char)(chars[position] ^ (103) ^ key);
    }
   String decryptedString = new String(chars).intern();
   switch (0)
    {
    default:
     encryptedStrings[stringIndex++] = decryptedString;
     number += segmentLength;
     if(encryptedLength > number)
      segmentLength = encryptedString.charAt(number);
     else
      {
      _strings = encryptedStrings;
      break decode;
      }
     break;
    }
   }
  while(true);
  }
 }
