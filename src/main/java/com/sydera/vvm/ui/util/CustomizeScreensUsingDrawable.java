/*
 * Sets icons on screen ImageViews to the light or dark variant of each drawable, chosen by a
 * single theme flag. Each of the five public methods serves one screen's set of buttons. Each
 * method checks every view for null on its own, so a caller can pass null for any button its
 * layout lacks and the other views are still set. The class holds no state, so the methods can be
 * called in any order and repeated. Each call simply overwrites the image resource of the views it
 * is given.
 */
package com.sydera.vvm.ui.util;

import android.widget.ImageView;

import com.sydera.vvm.R;

/**
 * Holds no fields; an instance is needed only as a receiver for the methods.
 */
public class CustomizeScreensUsingDrawable {
    /**
     * Sets icons for the inbox, trash and saved lists. themeColorLight is a boxed Boolean that is
     * unboxed inside each non-null branch, so it must be non-null whenever at least one view is
     * non-null; if every view is null it is never read. True picks the _light drawable and false
     * the _dark one.
     */
    public void SetInboxTrashSavedDrawables (ImageView imgViewCall, ImageView imgViewRecord, ImageView imgViewRefresh,
                                             ImageView imgViewAudioDevice, ImageView imgViewDelete,
                                             ImageView imgViewShare, ImageView imgViewReply,
                                             ImageView imgViewAddContact, Boolean themeColorLight) {
        // imgViewCall and imgViewAudioDevice receive the same volume_on pair. imgViewReply,
        // further down, receives the call pair rather than the reply pair that the message screen
        // uses.
        if(imgViewCall!=null){
            if(themeColorLight){
                imgViewCall.setImageResource(R.drawable.ic_action_volume_on_light);
            }else{
                imgViewCall.setImageResource(R.drawable.ic_action_volume_on_dark);
            }

        }
        if(imgViewRecord!=null){
            if(themeColorLight){
                imgViewRecord.setImageResource(R.drawable.ic_action_mic_light);
            }else{
                imgViewRecord.setImageResource(R.drawable.ic_action_mic_dark);
            }
        }
        if(imgViewRefresh!=null){
            if(themeColorLight){
                imgViewRefresh.setImageResource(R.drawable.ic_action_refresh_light);
            }else{
                imgViewRefresh.setImageResource(R.drawable.ic_action_refresh_dark);
            }
        }
        if(imgViewAudioDevice!=null){
            if(themeColorLight){
                imgViewAudioDevice.setImageResource(R.drawable.ic_action_volume_on_light);
            }else{
                imgViewAudioDevice.setImageResource(R.drawable.ic_action_volume_on_dark);

            }
        }
        if(imgViewDelete!=null){
            if(themeColorLight){
                imgViewDelete.setImageResource(R.drawable.ic_action_delete_light);
            }else{
                imgViewDelete.setImageResource(R.drawable.ic_action_delete_dark);
            }
        }
        if(imgViewShare!=null){
            if(themeColorLight){
                imgViewShare.setImageResource(R.drawable.ic_action_share_light);
            }else{
                imgViewShare.setImageResource(R.drawable.ic_action_share_dark);
            }
        }
        if(imgViewReply!=null){
            if(themeColorLight){
                imgViewReply.setImageResource(R.drawable.ic_action_call_light);
            }else{
                imgViewReply.setImageResource(R.drawable.ic_action_call_dark);
            }
        }
        // The add-contact drawables lack the ic_action_ prefix that the other icons share, so any
        // rename of the icon set has to handle this pair separately.
        if(imgViewAddContact!=null){
            if(themeColorLight){
                imgViewAddContact.setImageResource(R.drawable.add_contact_light);
            }else{
                imgViewAddContact.setImageResource(R.drawable.add_contact_dark);
            }
        }

    }
    /**
     * Sets the four action icons of the single-message screen. Here imgViewReply gets the reply
     * pair and imgViewCall gets the call pair, and a null view is skipped without affecting the
     * others.
     */
    public void SetMessageScreenDrawables(ImageView imgViewDelete,
                                          ImageView imgViewShare, ImageView imgViewReply,
                                          ImageView imgViewCall, Boolean themeColorLight) {
        if(imgViewDelete!=null){
            if(themeColorLight){
                imgViewDelete.setImageResource(R.drawable.ic_action_delete_light);
            }else{
                imgViewDelete.setImageResource(R.drawable.ic_action_delete_dark);
            }
        }
        if(imgViewShare!=null){
            if(themeColorLight){
                imgViewShare.setImageResource(R.drawable.ic_action_share_light);
            }else{
                imgViewShare.setImageResource(R.drawable.ic_action_share_dark);
            }
        }
        if(imgViewReply!=null){
            if(themeColorLight){
                imgViewReply.setImageResource(R.drawable.ic_action_reply_light);
            }else{
                imgViewReply.setImageResource(R.drawable.ic_action_reply_dark);
            }
        }

        if(imgViewCall!=null){
            if(themeColorLight){
                imgViewCall.setImageResource(R.drawable.ic_action_call_light);
            }else{
                imgViewCall.setImageResource(R.drawable.ic_action_call_dark);
            }
        }
    }
    /**
     * Sets icons for the greeting management screen. Two separate views, imgViewVolume and
     * imgViewVolumeSecond, take the same volume_on pair, so both stay matched after a theme
     * change. Each view is set independently, so the order of these blocks does not change the
     * result.
     */
    public void  SetManageGreetingScreenDrawables(ImageView
                                                          imgViewVolume, ImageView imgViewRefresh,
                                                  ImageView imgViewVolumeSecond,
                                                  ImageView imgViewDelete, ImageView imgViewPrevious,
                                                  ImageView imgViewNew, Boolean themeColorLight){

        if(imgViewVolume!=null){
            if(themeColorLight){
                imgViewVolume.setImageResource(R.drawable.ic_action_volume_on_light);
            }else{
                imgViewVolume.setImageResource(R.drawable.ic_action_volume_on_dark);
            }
        }
        if(imgViewRefresh!=null){
            if(themeColorLight){
                imgViewRefresh.setImageResource(R.drawable.ic_action_refresh_light);
            }else{
                imgViewRefresh.setImageResource(R.drawable.ic_action_refresh_dark);
            }
        }
        if(imgViewVolumeSecond!=null){
            if(themeColorLight){
                imgViewVolumeSecond.setImageResource(R.drawable.ic_action_volume_on_light);
            }else{
                imgViewVolumeSecond.setImageResource(R.drawable.ic_action_volume_on_dark);
            }
        }
        if(imgViewDelete!=null){
            if(themeColorLight){
                imgViewDelete.setImageResource(R.drawable.ic_action_delete_light);
            }else{
                imgViewDelete.setImageResource(R.drawable.ic_action_delete_dark);
            }
        }
        if(imgViewNew!=null){
            if(themeColorLight){
                imgViewNew.setImageResource(R.drawable.ic_action_new_light);
            }else{
                imgViewNew.setImageResource(R.drawable.ic_action_new_dark);
            }
        }
        if(imgViewPrevious!=null){
            if(themeColorLight){
                imgViewPrevious.setImageResource(R.drawable.ic_action_previous_light);
            }else{
                imgViewPrevious.setImageResource(R.drawable.ic_action_previous_dark);
            }
        }

    }
    /**
     * Sets only the previous and next arrows. For example, with themeColorLight false,
     * imgViewPrevious gets ic_action_previous_dark and imgViewNext gets ic_action_next_dark.
     */
    public void SetNUTScreenDrawables(ImageView imgViewPrevious,
                                      ImageView imgViewNext, Boolean themeColorLight){
        if(imgViewPrevious!=null){
            if(themeColorLight){
                imgViewPrevious.setImageResource(R.drawable.ic_action_previous_light);
            }else{
                imgViewPrevious.setImageResource(R.drawable.ic_action_previous_dark);
            }
        }
        if(imgViewNext!=null){
            if(themeColorLight){
                imgViewNext.setImageResource(R.drawable.ic_action_next_light);
            }else{
                imgViewNext.setImageResource(R.drawable.ic_action_next_dark);
            }
        }
    }
    /**
     * Sets icons for the new/edit greeting screen, where both back arrows, imgViewPrevious and
     * imgViewPreviousSecond, get the previous pair alongside the delete and save icons.
     */
    public void SetNewEditGreetingScreen( ImageView imgViewPrevious, ImageView imgViewPreviousSecond,
                                          ImageView imgViewDelete,
                                          ImageView imgViewSave, Boolean themeColorLight){

        if(imgViewPrevious!=null){
            if(themeColorLight){
                imgViewPrevious.setImageResource(R.drawable.ic_action_previous_light);
            }else{
                imgViewPrevious.setImageResource(R.drawable.ic_action_previous_dark);
            }
        }
        if(imgViewPreviousSecond!=null){
            if(themeColorLight){
                imgViewPreviousSecond.setImageResource(R.drawable.ic_action_previous_light);
            }else{
                imgViewPreviousSecond.setImageResource(R.drawable.ic_action_previous_dark);
            }
        }
        if(imgViewDelete!=null){
            if(themeColorLight){
                imgViewDelete.setImageResource(R.drawable.ic_action_delete_light);
            }else{
                imgViewDelete.setImageResource(R.drawable.ic_action_delete_dark);
            }
        }
        // Save is referenced only in this method, so its light and dark drawables appear nowhere
        // else in the class.
        if(imgViewSave!=null){
            if(themeColorLight){
                imgViewSave.setImageResource(R.drawable.ic_action_save_light);
            }else{
                imgViewSave.setImageResource(R.drawable.ic_action_save_dark);
            }
        }

    }



}
