package org.mitre.pam.getter.search.bnn;

//** o- data structure rep <BNNStory> -o**

	// holds story information from the BNN database
	class BNNStory // class <BNNStory>
	{

		/**
		 * One parsed search result, with each field holding the trimmed text of its X-BNN tag.
		 */
		String story;
		String id;
		String date;
		String source;
		String summary;
		String length;

		String people;
		String organizations;
		String locations;

	} // class </BNNStory>
