/*
 * Converts latitude/longitude pairs between the wgs84, Gcj02 and bd09 forms named in its methods,
 * always returning a new Gps built latitude first. wgs84_To_Gcj02, and the identical transform,
 * add an offset from transformLat and transformLon that has been scaled into degrees; gcj_To_wgs84
 * undoes it approximately by reflecting through transform. The bd09 conversions shift the point by
 * fixed offsets and nudge its planar radius and angle. The two-step methods chain through Gcj02.
 */
package net.dorlevik.etrip.utils;

import net.dorlevik.etrip.vo.Gps;

/**
 * 几种GPS的转换
 *
 */
public class BmapGeoconv {
	/**
	 * pi turns degrees into radians in every sine and cosine below; a and ee form the divisors
	 * that scale the transformLat and transformLon output into degrees.
	 */
	public static double pi = 3.14159265358979324;
	public static double a = 6378245.0;
	public static double ee = 0.00669342162296594323;

	/**
	 * 是否在中国境外（始终返回 false）
	 *
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static boolean outOfChina(double lat, double lon) {
		return false;
	}

	/**
	 * 百度转谷歌
	 *
	 * @param bd_lat
	 * @param bd_lon
	 * @return
	 */
	public static Gps bd09_To_Gcj02(double bd_lat, double bd_lon) {
		// After removing fixed offsets, (x, y) is treated as a planar point: z is its distance
		// from the origin and theta its angle, each nudged by a small term, and the point is
		// rebuilt from them. Example: bd_lat 0.006 and bd_lon 0.0065 give x = y = 0, so z = 0 and
		// the result is (0, 0).
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return new Gps(gg_lat, gg_lon);
	}

	/**
	 * 百度转84
	 *
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static Gps bd09_To_wgs84(double lat, double lon) {
		Gps gcj02 = bd09_To_Gcj02(lat, lon);
		Gps map84 = gcj_To_wgs84(gcj02.getLat(), gcj02.getLon());
		return map84;

	}

	/**
	 * 84转百度
	 *
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static Gps wgs84_To_bd09(double lat, double lon) {
		Gps gcj02 = wgs84_To_Gcj02(lat, lon);
		Gps bd09 = gcj02_To_Bd09(gcj02.getLat(), gcj02.getLon());
		return bd09;
	}

	/**
	 * 谷歌转84
	 *
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static Gps gcj_To_wgs84(double lat, double lon) {
		Gps gps = transform(lat, lon);
		// transform returns the input plus an offset evaluated at the input, so twice the input
		// minus that result is the input minus the offset, an inverse that is close only where the
		// offset changes little. Example: lat 30.0 with a transformed latitude of 30.002 gives 2 ×
		// 30.0 − 30.002 = 29.998.
		double longitude = lon * 2 - gps.getLon();
		double latitude = lat * 2 - gps.getLat();
		return new Gps(latitude, longitude);
	}

	/**
	 * 84转谷歌
	 *
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static Gps wgs84_To_Gcj02(double lat, double lon) {
		// outOfChina returns false for every input, so the offset below is applied to all
		// coordinates.
		if (outOfChina(lat, lon)) {
			return new Gps(lat, lon);
		}
		// Offsets are measured from longitude 105 and latitude 35, and both helpers take longitude
		// first. Input (35, 105) passes (0, 0), for which transformLat gives -100 and transformLon
		// gives 300 before scaling.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// magic is 1 − ee·sin²(lat). The latitude offset is divided by
		// a·(1−ee)/(magic·√magic)·pi/180 and the longitude offset by a/√magic·cos(lat)·pi/180, so
		// dLon grows without bound as latitude nears ±90.
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		return new Gps(lat + dLat, lon + dLon);
	}

	/**
	 * Reverses bd09_To_Gcj02 by adding the nudges and then the offsets. Because each direction
	 * evaluates its nudge at its own input, a round trip lands close to the start but not exactly
	 * on it.
	 */
	public static Gps gcj02_To_Bd09(double gg_lat, double gg_lon) {
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * pi);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		return new Gps(bd_lat, bd_lon);
	}

	/**
	 * <p>
	 * 已知的经纬度（度），求变换后的新的经纬度（度）
	 * </p>
	 *
	 * @param lat
	 *            <p>
	 *            纬度（度）
	 *            </p>
	 * @param lon
	 *            <p>
	 *            经度（度）
	 *            </p>
	 * @return <p>
	 *         变换后的新的经纬度（度）
	 *         </p>
	 */
	public static Gps transform(double lat, double lon) {
		// Same computation as wgs84_To_Gcj02; gcj_To_wgs84 depends on it returning the
		// forward-shifted point.
		if (outOfChina(lat, lon)) {
			return new Gps(lat, lon);
		}
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		return new Gps(lat + dLat, lon + dLon);
	}

	/**
	 * <p>
	 * 纬度变换计算
	 * </p>
	 *
	 * @param lon
	 *            <p>
	 *            变换前的经度
	 *            </p>
	 * @param lat
	 *            <p>
	 *            变换前的纬度
	 *            </p>
	 * @return <p>
	 *         变换后的纬度
	 *         </p>
	 */
	public static double transformLat(double lon, double lat) {
		// At (0, 0) every sine term and the square root are 0, so only -100 remains.
		double ret = -100.0 + 2.0 * lon + 3.0 * lat + 0.2 * lat * lat + 0.1 * lon * lat
				+ 0.2 * Math.sqrt(Math.abs(lon));
		ret += (20.0 * Math.sin(6.0 * lon * pi) + 20.0 * Math.sin(2.0 * lon * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(lat * pi) + 40.0 * Math.sin(lat / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(lat / 12.0 * pi) + 320 * Math.sin(lat * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * <p>
	 * 经度变换计算
	 * </p>
	 *
	 * @param lon
	 *            <p>
	 *            变换前的经度
	 *            </p>
	 * @param lat
	 *            <p>
	 *            变换前的纬度
	 *            </p>
	 * @return <p>
	 *         变换后的经度
	 *         </p>
	 */
	public static double transformLon(double lon, double lat) {
		// At (0, 0) this returns 300. All three sine lines here depend only on lon, whereas in
		// transformLat the last two use lat.
		double ret = 300.0 + lon + 2.0 * lat + 0.1 * lon * lon + 0.1 * lon * lat + 0.1
				* Math.sqrt(Math.abs(lon));
		ret += (20.0 * Math.sin(6.0 * lon * pi) + 20.0 * Math.sin(2.0 * lon * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(lon * pi) + 40.0 * Math.sin(lon / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(lon / 12.0 * pi) + 300.0 * Math.sin(lon / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Converts one sample point from wgs84 to Gcj02 and back, then from Gcj02 to bd09 and back,
	 * printing each result so the round-trip drift can be compared.
	 */
	public static void main(String[] args) {
		Gps wgs = new Gps(31.426896, 119.496145);
		System.out.println("wgs:" + wgs);
		Gps gcj = wgs84_To_Gcj02(wgs.getLat(), wgs.getLon());
		System.out.println("gcj:" + gcj);
		wgs = gcj_To_wgs84(gcj.getLat(), gcj.getLon());
		System.out.println("wgs:" + wgs);
		Gps bd = gcj02_To_Bd09(gcj.getLat(), gcj.getLon());
		System.out.println("bd :" + bd);
		gcj = bd09_To_Gcj02(bd.getLat(), bd.getLon());
		System.out.println("gcj:" + gcj);
	}
}
