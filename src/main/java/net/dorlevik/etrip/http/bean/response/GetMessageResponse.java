/*
 * Holds one page of MessageInfo entries; the list is null, not empty, if the answer lacks them.
 */
package net.dorlevik.etrip.http.bean.response;

import java.util.List;

import net.dorlevik.etrip.vo.MessageInfo;

public class GetMessageResponse extends HttpResponse {
	private List<MessageInfo> messages;

	public List<MessageInfo> getMessages() {
		return messages;
	}
}
