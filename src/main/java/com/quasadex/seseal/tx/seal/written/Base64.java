/*
 * Converts between bytes and standard Base64 text using the alphabet in cvt and '=' padding:
 * encoding maps each group of three input bytes to four characters, and decoding reverses this,
 * returning each decoded byte as one char in the range 0 to 255.
 */
package com.quasadex.seseal.tx.seal.written;

public class Base64 {
  private static final String cvt =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  private static final int fillchar = '=';

  public static String encodeBase64( String s ) {
    // Text is turned into bytes with the platform default charset before encoding.
    return encodeBase64( s.getBytes() );
  }

  public static String encodeBase64( byte[] bytes ) {
    int length = bytes.length;
    // The capacity is only a sizing hint; for 5 bytes it reserves (5/3+1)*4 = 8, which is exactly
    // the output length.
    StringBuffer buffer = new StringBuffer( (length / 3 + 1) * 4 );

    for( int i = 0; i < length; ++i ) {
      buffer.append( cvt.charAt( (bytes[ i ] >> 2) & 0x3f ) );

      int j = (bytes[ i ] << 4) & 0x3f;

      if ( ++i < length ) {
        j |= ((bytes[ i ] >> 4) & 0xF);
      }

      buffer.append( cvt.charAt( j ) );

      if ( i < length ) {
        j = (bytes[ i ] << 2) & 0x3f;
        if ( ++i < length ) {
          j |= ((bytes[ i ] >> 6) & 0x3);
        }
        buffer.append( cvt.charAt( j ) );
      } else {
        // With one byte left, i is moved past the end so that the fourth-character check below
        // also pads; for example, the single byte 0x4D encodes to T, Q, =, =.
        ++i;
        buffer.append( (char) fillchar );
      }

      if ( i < length ) {
        buffer.append( cvt.charAt( bytes[ i ] & 0x3f ) );
      } else {
        buffer.append( (char) fillchar );
      }
    }

    return buffer.toString();
  }

  public static String decodeBase64( String s ) {
    return decodeBase64( s.getBytes() );
  }

  public static String decodeBase64( byte[] bytes ) {
    int length = bytes.length;
    StringBuffer buffer = new StringBuffer( (length * 3) / 4 );

    for( int i = 0; i < length; ++i ) {
      // Each pass reads up to four characters and looks each one up with cvt.indexOf; a '=' in the
      // third or fourth position ends decoding.
      int j = cvt.indexOf( bytes[ i++ ] );
      int k = cvt.indexOf( bytes[ i ] );

      j = (j << 2) | ((k >> 4) & 0x3);

      buffer.append( (char) j );

      if ( ++i < length ) {
        byte b = bytes[ i ];
        if ( fillchar == b ) {
          break;
        }

        j = cvt.indexOf( (char) b );
        buffer.append( (char) (((k << 4) & 0xF0) | ((j >> 2) & 0xF)) );
      }

      if ( ++i < length ) {
        byte b = bytes[ i ];
        if ( fillchar == b ) {
          break;
        }

        buffer.append( (char) (((j << 6) & 0xC0) | (cvt.indexOf( (char) b ))) );
      }
    }

    return buffer.toString();
  }
}
