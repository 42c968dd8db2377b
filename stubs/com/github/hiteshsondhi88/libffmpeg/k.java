// Stand-in for the FFmpeg library's load handler (see e): c() load failed, d() loaded.
package com.github.hiteshsondhi88.libffmpeg;

public interface k {

    void c();

    void d();
}
