package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.IAction_Base;
import com.BrasaLin.Refraction.RefractionModel;

import java.lang.ref.WeakReference;

public abstract class BaseAction implements IAction_Base {
    public boolean aborted;
    public ActionData result;
    public String actionName;
    public boolean saved;
    public int bufferSize;
    public boolean running;
    public boolean finished;
    public boolean paused;
    public boolean ready;
    public boolean reportable;
    public boolean initialized;
    public ActionState state;
    public WeakReference<ActionHandle> parentRef;
    public double percentDone;
    public String statusMessage;
    public double subTaskPercentDone;
    public String subTaskStatusMessage;
    public boolean failed;
    public String failureReason;
    public String finishMessage;
    public ParameterTree parameters;
    public String message;
    public String errorMessage = "";
    public boolean hasError, cancelled, stopRequested;
    public boolean autoStart, optional;
    private static String stringTable[];
    private static final String[] STRINGS;

// decode the string table
static {
  String[] table = new String[3];
  java.util.Arrays.fill(table, "");
  int count = 0;
  String encoded = "";
  int length = encoded.length();
  char chunkLength = '\n';
  setStringTable(null);
  int pos = -1;
  while (true) {
    pos++;
    if (pos + chunkLength > length) break;
    char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
    for (int idx = 0; idx < chars.length; idx++) {
      int key;
      switch (idx % 7) {
        case 0:
          key = 2;
          break;
        case 1:
          key = 48;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 39;
          break;
        case 4:
          key = 59;
          break;
        case 5:
          key = 90;
          break;
        default:
          key = 14;
          break;
      }
      chars[idx] = (char) (chars[idx] ^ (83 ^ key));
    }
    table[count++] = new String(chars).intern();
    if ((pos += chunkLength) < length) {
      chunkLength = encoded.charAt(pos);
      continue;
    }
    break;
  }
  STRINGS = table;
}

public BaseAction(){
  String[] table = getStringTable();
  actionName = STRINGS[2];
  state = ActionState.Pending;
  percentDone = 0;
  failed = false;
  failureReason = "";
  finishMessage = "";
  statusMessage = "";
  subTaskPercentDone = 0;
  subTaskStatusMessage = "";
  bufferSize = 128;
  parameters = new ParameterTree();
  initialized = false;
  parentRef = null;
  paused = false;
  finished = false;
  running = false;
  reportable = true;
  message = "";
  aborted = false;
  saved = false;
  ready = true;
  if (table != null) {
    RefractionModel.setContextTable(new RefractionModel[4]);
  }
}
public boolean getFailed(){
  return failed;
}
public void setFailed(boolean failed){
  this.failed = failed;
}
public double getPercentDone(){
  return percentDone;
}
public void setPercentDone(double percentDone){
  this.percentDone = percentDone;
}
public String getStatusMessage(){
  return statusMessage;
}
public void setStatusMessage(String statusMessage){
  this.statusMessage = statusMessage;
}
public String getFailureReason(){
  return failureReason;
}
public void setFailureReason(String failureReason){
  this.failureReason = failureReason;
}
public String getFinishMessage(){
  return finishMessage;
}
public void setFinishMessage(String finishMessage){
  this.finishMessage = finishMessage;
}
public double getSubTaskPercentDone(){
  return subTaskPercentDone;
}
public void setSubTaskPercentDone(double subTaskPercentDone){
  this.subTaskPercentDone = subTaskPercentDone;
}
public String getSubTaskStatusMessage(){
  return subTaskStatusMessage;
}
public void setSubTaskStatusMessage(String subTaskStatusMessage){
  this.subTaskStatusMessage = subTaskStatusMessage;
}
public abstract boolean execute(com.SoldeBex.Windows.Shared.IProgressMonitor log_copy);
public void writeXml(org.w3c.dom.Element node)
throws java.lang.Exception{
  try{
    org.w3c.dom.Element pNode = node.getOwnerDocument().createElement(STRINGS[0]);
    parameters.writeToNode(pNode, false, false);
    node.appendChild(pNode);
  } catch(java.lang.Exception ex){
    com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    throw ex;
  }
}
public void readXml(org.w3c.dom.Element elem)
throws java.lang.Exception{
  try{
    parameters.clear();
    org.w3c.dom.Element pElement = com.SoldeBex.Tools.Tools_XML.getChildWithTagName(elem, STRINGS[1], false);
    try{
      if (pElement != null) 
        parameters.readFromNode(pElement);
    } catch(java.lang.Exception e1){
      throw asException(e1);
    }
    // self post processing
    onParametersLoaded();
  } catch(java.lang.Exception ex){
    com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    throw ex;
  }
}
protected void onParametersLoaded(){
}
public static void setStringTable(String params[]){
    stringTable = params;
}

public static String[] getStringTable(){
    return stringTable;
}
private static Exception asException(Exception e) {
    return e;
}

}
