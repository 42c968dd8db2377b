// Stand-in for the Google Mobile Ads listener, which is not served: the stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
