package org.mitre.pam.getter.webcopy;

/**
 Web copy pim with recurse depth 0 (no recursion).
*/

public class WebCopyPIM0 extends org.mitre.pam.getter.webcopy.WebCopyPIM1
{

	/**
	 Constructor which sets recurse depth to 0 - i.e., no recursions, and
	 only get immediate target.
	*/
	public WebCopyPIM0()
	{
		super();
		// Set after super() because the WebCopyPIM1 constructor assigns 1. Only the target page
		// and its gif/jpg images are copied.
		super.maxDepth = 0;
	}





}
