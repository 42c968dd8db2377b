// Stand-in for the FFmpeg library's command handler (see e): b() started, b(line) a line of
// output, c(output) succeeded, a(output) failed, a() finished.
package com.github.hiteshsondhi88.libffmpeg;

public interface d {

    void a();

    void a(String message);

    void b();

    void b(String message);

    void c(String message);
}
