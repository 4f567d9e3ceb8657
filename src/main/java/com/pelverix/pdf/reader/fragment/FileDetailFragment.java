/*
 * Shows the name, last-modified time, size and full path of one file, whose path arrives as the
 * FILE_PATH extra of the hosting activity's intent. onCreateView inflates the layout and fills
 * every field through initView; initData and onClick do nothing.
 */
package com.pelverix.pdf.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.base.BaseFragment;
import com.pelverix.pdf.reader.widget.togglebutton.ToggleButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileDetailFragment extends BaseFragment {
    ToggleButton mTimeStampEnable;
    ToggleButton  mTimeShowEnable;
    ToggleButton mSvsEnable;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_detail, container, false);
        initView(rootView);
        initData();
    return rootView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View rootView) {
        Intent intent = getActivity().getIntent();
        // The activity must have been started with FILE_PATH; a null path makes new File throw
        // NullPointerException.
        String filePath = intent.getStringExtra("FILE_PATH");
        File file = new File(filePath);
        TextView fileName =(TextView) rootView.findViewById(R.id.tv_file_detail_file_name);
        fileName.setText(file.getName());


        TextView fileLastTime =(TextView) rootView.findViewById(R.id.tv_file_detail_file_lasttime);
        // For a missing file both lastModified and length return 0, so the time shows the epoch
        // start in the device time zone and the size reads 0Bytes.
        fileLastTime.setText(FormatTime(file.lastModified()));

        TextView fileSize =(TextView) rootView.findViewById(R.id.tv_file_detail_file_size);
        fileSize.setText(FormatSize(file.length()));

        TextView fileLocation =(TextView) rootView.findViewById(R.id.tv_file_detail_file_location);
        fileLocation.setText(filePath);

    }

    /**
     * Builds a new SimpleDateFormat on each call, in the default time zone, with three spaces
     * between the date and the time.
     */
    private String FormatTime(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Picks the unit by range and truncates with integer division: 1536 gives 1KB, 1048575 gives
     * 1023KB and 5,500,000 gives 5MB; sizes of a gigabyte or more still print in MB.
     */
    private String FormatSize(long size) {

        if (size >= 0 && size < 1024) {
            return String.format("%dBytes", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            return String.format("%dKB", size / 1024);
        } else {
            return String.format("%dMB", size / 1024 / 1024);
        }
    }





    @Override
    public void onClick(View v) {

    }
}
