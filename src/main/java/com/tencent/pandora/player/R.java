package com.tencent.pandora.player;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int fill = 2131230789;
        public static final int none = 2131230895;
    }

    public static final class string {
        private string() {
        }

        public static final int N_A = 2131492870;
        public static final int TrackType_audio = 2131492873;
        public static final int TrackType_metadata = 2131492874;
        public static final int TrackType_subtitle = 2131492875;
        public static final int TrackType_timedtext = 2131492876;
        public static final int TrackType_unknown = 2131492877;
        public static final int TrackType_video = 2131492878;
        public static final int VideoView_ar_16_9_fit_parent = 2131492879;
        public static final int VideoView_ar_4_3_fit_parent = 2131492880;
        public static final int VideoView_ar_aspect_fill_parent = 2131492881;
        public static final int VideoView_ar_aspect_fit_parent = 2131492882;
        public static final int VideoView_ar_aspect_wrap_content = 2131492883;
        public static final int VideoView_ar_match_parent = 2131492884;
        public static final int VideoView_error_button = 2131492885;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131492886;
        public static final int VideoView_error_text_unknown = 2131492887;
        public static final int VideoView_player_AndroidMediaPlayer = 2131492888;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131492889;
        public static final int VideoView_player_IjkMediaPlayer = 2131492890;
        public static final int VideoView_player_none = 2131492891;
        public static final int VideoView_render_none = 2131492892;
        public static final int VideoView_render_surface_view = 2131492893;
        public static final int VideoView_render_texture_view = 2131492894;
        public static final int a_cache = 2131492895;
        public static final int app_name = 2131492935;
        public static final int bit_rate = 2131492938;
        public static final int close = 2131492940;
        public static final int exit = 2131492946;
        public static final int fps = 2131492951;
        public static final int ijkplayer_dummy = 2131492962;
        public static final int load_cost = 2131492964;
        public static final int media_information = 2131492969;
        public static final int mi__selected_audio_track = 2131492974;
        public static final int mi__selected_subtitle_track = 2131492975;
        public static final int mi__selected_video_track = 2131492976;
        public static final int mi_bit_rate = 2131492977;
        public static final int mi_channels = 2131492978;
        public static final int mi_codec = 2131492979;
        public static final int mi_frame_rate = 2131492980;
        public static final int mi_language = 2131492981;
        public static final int mi_length = 2131492982;
        public static final int mi_media = 2131492983;
        public static final int mi_pixel_format = 2131492984;
        public static final int mi_player = 2131492985;
        public static final int mi_profile_level = 2131492986;
        public static final int mi_resolution = 2131492987;
        public static final int mi_sample_rate = 2131492988;
        public static final int mi_stream_fmt1 = 2131492989;
        public static final int mi_type = 2131492990;
        public static final int recent = 2131493072;
        public static final int sample = 2131493080;
        public static final int seek_cost = 2131493085;
        public static final int seek_load_cost = 2131493086;
        public static final int settings = 2131493089;
        public static final int show_info = 2131493102;
        public static final int tcp_speed = 2131493109;
        public static final int toggle_player = 2131493139;
        public static final int toggle_ratio = 2131493140;
        public static final int toggle_render = 2131493141;
        public static final int tracks = 2131493142;
        public static final int v_cache = 2131493145;
        public static final int vdec = 2131493146;
    }
}
