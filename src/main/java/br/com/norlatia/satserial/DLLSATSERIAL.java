/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.norlatia.satserial;

public class DLLSATSERIAL
{
}
