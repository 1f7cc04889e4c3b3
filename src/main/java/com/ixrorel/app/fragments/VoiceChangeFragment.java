/*
 * Inflates the fragment_voice_change layout and leaves every BasicFragment view hook empty.
 * newInstance keeps the given index in a field and attaches an empty arguments bundle.
 * onButtonPressed forwards a Uri to mListener, which onDetach sets back to null.
 */
package com.ixrorel.app.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.basic.ui.BasicFragment;

public class VoiceChangeFragment extends BasicFragment {


    private TextView content_tv;


    private String index;




    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VoiceChangeFragment.
     */
    public static VoiceChangeFragment newInstance(String index) {
        VoiceChangeFragment fragment = new VoiceChangeFragment();
        fragment.index = index;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Class getViewModelClass() {
        return null;
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_voice_change;
    }

    @Override
    protected void onFindView() {

    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }



    /**
     * Does nothing unless mListener is non-null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Callback that receives the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
