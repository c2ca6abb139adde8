/*
 * Each run applies the offset that r.access$1300 returns to the owner's e, may pass on a
 * BDLocation copied from c with e's coordinates, then schedules m again after 450 ms.
 */
package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

class s implements Runnable {
	final r a;

	s(r owner) {
		this.a = owner;
	}

	@Override
	public void run() {
		r.b offset = r.access$1300(this.a, this.a.e);
		if(offset != null && this.a.a != null) {
			this.a.e = this.a.e.b(offset);
			long now = System.currentTimeMillis();
			if(!offset.b(2.0E-6) && now - this.a.j > this.a.b) {
				BDLocation location = new BDLocation(this.a.c);
				location.setLatitude(this.a.e.a);
				location.setLongitude(this.a.e.b);
				this.a.a.a(location);
				this.a.j = now;
			}
		}

		// Rescheduled whatever happened above, so the loop keeps going even after a null offset.
		this.a.l.postDelayed(this.a.m, 450L);
	}
}
