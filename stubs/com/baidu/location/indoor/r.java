// Stand-in for the Baidu location SDK's indoor smoother: the state s reads; s moves e toward the latest indoor fix d and delivers it to a. Nothing here constructs it.
package com.baidu.location.indoor;

import android.os.Handler;

import com.baidu.location.BDLocation;

class r {
    a a;
    /** Minimum ms between deliveries. */
    long b;
    BDLocation c;
    /** The latest indoor fix, where e is moved to. */
    b d;
    b e;
    long j;
    Handler l;
    Runnable m;

    /** The offset from current to the latest fix, or null without one. */
    static b access$1300(r owner, b current) {
        return owner.d == null ? null : new b(owner.d.a - current.a, owner.d.b - current.b);
    }

    interface a {
        void a(BDLocation location);
    }

    static class b {
        double a;
        double b;

        b(double latitude, double longitude) {
            a = latitude;
            b = longitude;
        }

        b b(b offset) {
            return new b(a + offset.a, b + offset.b);
        }

        boolean b(double eps) {
            return Math.abs(a) < eps && Math.abs(b) < eps;
        }
    }
}
