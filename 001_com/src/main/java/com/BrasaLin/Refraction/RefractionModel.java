package com.BrasaLin.Refraction;

public class RefractionModel
{
   protected static RefractionModel[] models = null;
   protected static String[] flags = null;

   public static void setModels(RefractionModel[] m) { models = m; }
   public static RefractionModel[] getModels() { return models; }
   public static String[] getFlags() { return flags; }
}
