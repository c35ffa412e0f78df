/* Stand-in for the camplayer libraries TextureViewRtspView loads (ffmpeg, c++_shared,
 * hi_camplayer_mediacodec), which no registry here serves: empty; the player is the Java
 * HiCamPlayer stand-in. */
int camplayer_stand_in;
