/*
 * Holds the tags in a public list, which is null if the answer has none.
 */
package net.dorlevik.etrip.http.bean.response;

import java.util.List;

public class GetEvaluateTagsResponse extends HttpResponse {
	public List<String> tags;
}
