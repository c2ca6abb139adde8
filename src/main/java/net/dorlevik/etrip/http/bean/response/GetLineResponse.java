/*
 * Carries two separate lists, lineInfo of LineInfo and lines of CharterLine, and either one may be
 * null.
 */
package net.dorlevik.etrip.http.bean.response;

import java.util.List;

import net.dorlevik.etrip.vo.CharterLine;
import net.dorlevik.etrip.vo.LineInfo;

public class GetLineResponse extends HttpResponse {
	private List<LineInfo> lineInfo;
	private List<CharterLine> lines;

	public List<LineInfo> getLineInfo() {
		return lineInfo;
	}

	public List<CharterLine> getLines() {
		return lines;
	}
}
