package org.mitre.pam.util;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

///////
// Generate a download number that is time stamped.
//
// The purpose is to allow downloads that are semi-secure.  The download
// is supposed to be transient, and the number is only valid for a short
// time after it was made.
//
// The resultant number is 18 digits long: a pseudo random digit before each
// of 9 digits of the current time in milliseconds times 43, taken from the
// last digit upwards.
//
//     r N r N r N r N r N r N r N r N r N
//
//////////

public class DownloadNumber  {
	Random rand;

public DownloadNumber() {
	super();
	rand = new SecureRandom();
	}

public static void main(String[] args) {
	DownloadNumber dn = new DownloadNumber();

	dn.makeDownloadNumber();

	try {Thread.sleep(6000);} catch (InterruptedException e) {}
	}

public String makeDownloadNumber() {
	StringBuffer b = new StringBuffer(80);

	String timeStr = Long.toString(System.currentTimeMillis() * 43);
	int len = timeStr.length();

	for (int i=0; i<9; i++) {
		int n = rand.nextInt(10);

		b.append(Integer.toString(n));
		// Bottom up
		len--;
		b.append(timeStr.charAt(len));
		}

	return b.toString();
	}

public boolean verifyDownloadNumber(String number,
								    Date date) {
	// Currently throw away date and use the current date.
	return verifyDownloadNumber(number);
	}

public boolean verifyDownloadNumber(String number) {
	String timeStr = Long.toString(System.currentTimeMillis() * 43);

	StringBuffer b = new StringBuffer(80);
	StringBuffer ref = new StringBuffer(80);

	// reassemble and compare numbers
	int len = number.length();
	int rpos = timeStr.length() - 10;
	
	
	for (int i=0; i<9; i++) {
		// Bottom up
		len--;
		b.append(number.charAt(len));
		// Ditto bottom up.
		rpos++;
		ref.append(timeStr.charAt(rpos));
		len--;
		}

	long n = Long.parseLong(b.toString());
	long r = Long.parseLong(ref.toString());

	// don't allow for a negative difference.
	long dif = n - r;
	if (dif < 0) dif = -dif;

	dif /= 43000; // difference in seconds

	if (dif < 120L) {
		return true;
		} 
	else {
		return false;
		}
	}
}
