package com.SoldeBex.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

// String checks, clean-ups and tokenizers used on names, paths and text-file lines.
public class Tools_Strings
{
	public static boolean canConvertToDouble(String text)
	{
		try
		{
			Double.parseDouble(text.trim());
			return true;
		}
		catch (Exception e) { return false; }
	}

	public static String confirmSuffix(String name, String suffix)
	{
		return name.toLowerCase().endsWith(suffix.toLowerCase()) ? name : name + suffix;
	}

	// True when c stands twice in a row, as in an empty comma-separated field.
	public static boolean containsDoubleChar(String text, char c)
	{
		return text.indexOf("" + c + c) >= 0;
	}

	public static String getString(double value, int decimals)
	{
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowSpace)
	{
		return isAlphaNumeric(text, allowUnderscore, allowSpace, false);
	}

	// allowPath also lets the characters of a file path through.
	public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowSpace, boolean allowPath)
	{
		if (text == null)
			return false;
		for (char c : text.toCharArray())
		{
			if (Character.isLetterOrDigit(c) || (allowUnderscore && c == '_') || (allowSpace && c == ' '))
				continue;
			if (allowPath && (c == '/' || c == '\\' || c == ':' || c == '.' || c == '-' || c == '_' || c == File.separatorChar))
				continue;
			return false;
		}
		return true;
	}

	public static String removeCrap(String text)
	{
		return removeCrap(text, true);
	}

	// Keeps letters, digits and underscores; anything else becomes an underscore, or is dropped when underscores is false.
	public static String removeCrap(String text, boolean underscores)
	{
		StringBuilder out = new StringBuilder();
		for (char c : text.trim().toCharArray())
		{
			if (Character.isLetterOrDigit(c) || c == '_')
				out.append(c);
			else if (underscores)
				out.append('_');
		}
		return out.toString();
	}

	// Keeps letters, digits, spaces and _ - . only.
	public static String removeMostSpecialChars(String text)
	{
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray())
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.')
				out.append(c);
		return out.toString();
	}

	public static String removeFileSuffix(String name)
	{
		int dot = name.lastIndexOf('.');
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return dot > slash + 1 ? name.substring(0, dot) : name;
	}

	public static String removeSpace(String text)
	{
		return text.replaceAll("\\s+", "");
	}

	// Elapsed time as h:mm:ss (m:ss under an hour).
	public static String runTimeMessage(int seconds)
	{
		int h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
	}

	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean startsWithLetterOrNumber(String text)
	{
		return text != null && text.length() > 0 && Character.isLetterOrDigit(text.charAt(0));
	}

	public static boolean startsWithNumber(String text)
	{
		return text != null && text.length() > 0 && Character.isDigit(text.charAt(0));
	}

	// Tokens split at blanks and commas.
	public static ArrayList<String> tokenizer(String text)
	{
		return tokenizer(text, " \t\r\n,", false);
	}

	public static ArrayList<String> tokenizer(String text, String delimiters, boolean returnDelimiters)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(text, delimiters, returnDelimiters);
		while (st.hasMoreTokens())
			tokens.add(st.nextToken());
		return tokens;
	}

	public static ArrayList<String> tokenizer_comma(String text, boolean trim)
	{
		ArrayList<String> tokens = tokenizer_improved(text, ',');
		if (trim)
			tokens.replaceAll(String::trim);
		return tokens;
	}

	// Tokens split at each c, empty fields kept.
	public static ArrayList<String> tokenizer_improved(String text, char c)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		int start = 0;
		for (int i = text.indexOf(c); i >= 0; i = text.indexOf(c, start))
		{
			tokens.add(text.substring(start, i));
			start = i + 1;
		}
		tokens.add(text.substring(start));
		return tokens;
	}

	// Tokens split at runs of blanks; with keepEmpty, at every single blank.
	public static ArrayList<String> tokenizer_space(String text, boolean keepEmpty)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		for (String token : (keepEmpty ? text : text.trim()).split(keepEmpty ? "[ \t]" : "\\s+"))
			if (keepEmpty || token.length() > 0)
				tokens.add(token);
		return tokens;
	}
}
