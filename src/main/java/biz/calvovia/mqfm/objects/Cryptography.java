/*
 * Holds a pass phrase and a key size that starts at 128.
 */
package biz.calvovia.mqfm.objects;

public class Cryptography 
{	
	public String 		passPhrase 				= null;
	public int 			keySize 				= 128;
}
