package tv.danmaku.ijk.media.player;

import java.util.List;

/**
 * Stand-in for the video player library's player interface (no registry serves the library in the
 * form the game calls): only the listener types the game implements.
 */
public interface IMediaPlayer
{
    interface onGetVbrListListener
    {
        void setVbrList(List<String> vbrList, String curVbr);
    }

    interface OnErrorListener
    {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnRequestUpdateTexture
    {
        void onRequestUpdateTexture();
    }

    interface OnCompletionListener
    {
        void onCompletion(IMediaPlayer mp);
    }

    interface onReportStatics
    {
        void reportHttpStatics(String data);
    }

    interface OnSeekCompleteListener
    {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface onNotifyIsFreeStreamListener
    {
        void notifyIsFreeStream(int isFreeStream);
    }
}
