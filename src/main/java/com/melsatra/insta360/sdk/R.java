package com.melsatra.insta360.sdk;

public final class R {
    public static final class attr {
        public static final int antiAliasingType = 2130771968;
        public static final int bitsAlpha = 2130771969;
        public static final int bitsBlue = 2130771970;
        public static final int bitsDepth = 2130771971;
        public static final int bitsGreen = 2130771972;
        public static final int bitsRed = 2130771973;
        public static final int frameRate = 2130771976;
        public static final int isTransparent = 2130771979;
        public static final int multiSampleCount = 2130771986;
        public static final int renderMode = 2130771987;
        public static final int usedTextureView = 2130771989;
    }

    public static final class raw {
        public static final int blend_add_fragment_shader = 2131099652;
        public static final int blend_screen_fragment_shader = 2131099653;
        public static final int blur_fragment_shader = 2131099654;
        public static final int color_threshold_shader = 2131099655;
        public static final int grey_scale_fragment_shader = 2131099683;
        public static final int logo_vertex_shader = 2131099685;
        public static final int sepia_fragment_shader = 2131099694;
        public static final int simple_vertex_shader_with_dualuv_and_alpha = 2131099699;
        public static final int stitch_plane_image_fragment_shader2 = 2131099704;
        public static final int stitch_plane_image_fragment_shader_with_dualuv_and_alpha = 2131099705;
        public static final int stitch_plane_video_fragment_shader = 2131099708;
        public static final int stitch_single_plane_image_fragment_shader = 2131099709;
        public static final int stitch_sphere_image_fragment_shader = 2131099710;
        public static final int stitch_sphere_video_fragment_shader = 2131099711;
        public static final int stitch_3d_video_fragment_shader = 2131099715;
        public static final int vignette_fragment_shader = 2131099712;
        public static final int vr1_fragment_shader = 2131099713;
        public static final int vr_vertex_shader = 2131099714;
        public static final int _3d_image_fragment_shader;
        public static final int black;
        public static final int copy_fragment_shader;
        public static final int dual_uv_alpha_blend_fragment_shader;
        public static final int logo2;
        public static final int minimal_vertex_shader;
        public static final int pano_3d_image_fragment_shader;
        public static final int planar_image_fragment_shader;
        public static final int rm_purple_fragment_shader;
        public static final int simple_fragment_shader;
        public static final int simple_logo_shader;
        public static final int simple_planar_logo_shader;
        public static final int simple_vertex_shader;
        public static final int spherical_image_fragment_shader;
        public static final int stitch_3d_image_fragment_shader;
        public static final int stitch_parallax_plane_image_fragment_shader;
        public static final int stitch_plane_image_fragment_shader;
        public static final int stitch_plane_image_fragment_shader_with_uv_blend;
        public static final int stitch_plane_image_vertex_shader_with_uv_blend;

        static {
            _3d_image_fragment_shader = 2131099648;
            black = 2131099651;
            copy_fragment_shader = 2131099656;
            dual_uv_alpha_blend_fragment_shader = 2131099657;
            logo2 = 2131099684;
            minimal_vertex_shader = 2131099687;
            pano_3d_image_fragment_shader = 2131099689;
            planar_image_fragment_shader = 2131099690;
            rm_purple_fragment_shader = 2131099693;
            simple_fragment_shader = 2131099695;
            simple_logo_shader = 2131099696;
            simple_planar_logo_shader = 2131099697;
            simple_vertex_shader = 2131099698;
            spherical_image_fragment_shader = 2131099700;
            stitch_3d_image_fragment_shader = 2131099701;
            stitch_parallax_plane_image_fragment_shader = 2131099702;
            stitch_plane_image_fragment_shader = 2131099703;
            stitch_plane_image_fragment_shader_with_uv_blend = 2131099706;
            stitch_plane_image_vertex_shader_with_uv_blend = 2131099707;
        }
    }

    public static final class string {
        public static final int app_name = 2131165209;
    }

    public static final class id {
        public static final int RENDER_CONTINUOUS = 2131558426;
        public static final int RENDER_WHEN_DIRTY = 2131558427;
        public static final int coverage = 2131558424;
        public static final int multisample = 2131558425;
    }

    public static final class styleable {
        public static final int PanoramaView_frameRate = 0;
        public static final int PanoramaView_renderMode = 1;
        public static final int PanoramaView_usedTextureView = 2;
        public static final int[] PanoramaView = new int[]{2130771976, 2130771987, 2130771989};
        public static final int RajawaliSurfaceView_antiAliasingType = 0;
        public static final int RajawaliSurfaceView_bitsAlpha = 1;
        public static final int RajawaliSurfaceView_bitsBlue = 2;
        public static final int RajawaliSurfaceView_bitsDepth = 3;
        public static final int RajawaliSurfaceView_bitsGreen = 4;
        public static final int RajawaliSurfaceView_bitsRed = 5;
        public static final int RajawaliSurfaceView_frameRate = 6;
        public static final int RajawaliSurfaceView_isTransparent = 7;
        public static final int RajawaliSurfaceView_multiSampleCount = 8;
        public static final int RajawaliSurfaceView_renderMode = 9;
        public static final int[] RajawaliSurfaceView = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771976, 2130771979, 2130771986, 2130771987};
        public static final int RajawaliTextureView_antiAliasingType = 0;
        public static final int RajawaliTextureView_bitsAlpha = 1;
        public static final int RajawaliTextureView_bitsBlue = 2;
        public static final int RajawaliTextureView_bitsDepth = 3;
        public static final int RajawaliTextureView_bitsGreen = 4;
        public static final int RajawaliTextureView_bitsRed = 5;
        public static final int RajawaliTextureView_frameRate = 6;
        public static final int RajawaliTextureView_multiSampleCount = 7;
        public static final int RajawaliTextureView_renderMode = 8;
        public static final int[] RajawaliTextureView = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771976, 2130771986, 2130771987};
    }
}
