/*
 * Holds one data field's name, type, label and description. The four-argument constructor trims
 * its text and picks a DataType by comparing the type text against entries of a masked string
 * table, keeping Int when nothing matches.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;

//-----------------------------------------------------------------------------

public class DataSpec
	{
	public String name        = "";
	public DataType type         = DataType.Int;
	public String label       = "";
	public String description = "";

	// string table, XOR-masked
	private static final String[] strings = decode( new String[] { "", "", "", "" } );

	//-------------------------------------------------------------------------

	private static String[] decode( String[] encoded )
		{
		// Each character is XORed with key[j % 5], so the five-value key repeats along the string;
		// XORing again with the same key gives back the input.
		int key[] = { 47, 1, 18, 91, 100 };

		String decoded[] = new String[ encoded.length ];

		for ( int i=0; i<encoded.length; i++ )
			{
			char chars[] = encoded[i].toCharArray();

			for ( int j=0; j<chars.length; j++ )
				{
				chars[j] = (char) ( chars[j] ^ key[ j % 5 ] );
				}

			// The result is interned, so equal decoded entries share one instance.
			decoded[i] = new String( chars ).intern();
			}

		return decoded;
		}

	//-------------------------------------------------------------------------

	private static String s( int index )
		{
		// An index outside the table throws ArrayIndexOutOfBoundsException.
		return strings[ index ];
		}

	//-------------------------------------------------------------------------

	public DataSpec( String name, String label, DataType type )
		{
		this.name  = name;
		this.label = label;
		this.type  = type;
		}

	//-------------------------------------------------------------------------

	public DataSpec( String name, String type, String description, String label )
		{
		// A null argument throws NullPointerException at its trim call.
		this.name        = name     .trim();
		this.label       = label    .trim();
		this.description = description.trim();
		type             = type    .trim();

		// Int is preset here, so an unmatched type text still leaves a usable type after the
		// message below is printed.
		this.type = DataType.Int;

		if    ( type.equals( DataSpec.s( 3 ) ) )
			{
			this.type = DataType.Int;
			}
		else if ( type.equals( DataSpec.s( 2 ) ) )
			{
			this.type = DataType.Float;
			}
		else if ( type.equals( DataSpec.s( 0 ) ) )
			{
			this.type = DataType.Double;
			}
		else
			{
			// An unknown type is only reported on standard output; construction still succeeds.
			System.out.println( DataSpec.s( 1 ) + type );
			}
		}}
//-----------------------------------------------------------------------------
