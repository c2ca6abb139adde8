/*
 * A public list whose latLng fields ApiRequest.getTrackInfo fills in after parsing.
 */
package net.dorlevik.etrip.http.bean.response;

import java.util.List;

import net.dorlevik.etrip.vo.TrackInfo;

public class GetTrackInfoResponse extends HttpResponse {
	public List<TrackInfo> trackInfo;
}
