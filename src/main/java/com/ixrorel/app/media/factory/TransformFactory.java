/*
 * Builds the aac2lvm decoding transform the same way the recorder factory builds codecs: the
 * hardware transform on Lollipop and later, a transform class loaded by name below that, and an
 * empty transform when loading fails. Whichever instance results gets the caller's configure
 * before it is returned.
 */
package com.ixrorel.app.media.factory;

import android.os.Build;

import com.ixrorel.media.Configure;
import com.ixrorel.media.Transform;
import com.ixrorel.media.impl.Hardcode4aac2lvmTransform;

import java.io.File;
import java.io.IOException;

/**
 * 解码工厂
 */
public class TransformFactory {

    /**
     * 创建aac转线性波
     *
     * @return transform
     */
    public static Transform aac2lvm(Configure configure) {
        Transform transform;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            transform = new Hardcode4aac2lvmTransform();
        } else {
            try {
                // Loading needs the named class on the classpath with an accessible no-argument
                // constructor. Any of the three caught failures leaves transform null.
                transform = (Transform) Class.forName("com.ixrorel.ixrorel.media.ffmeng.FFmpeg4aac2lvmTransform").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                transform = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                transform = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                transform = null;
            }
        }

        if (transform == null) {
            transform = new Transform() {
                @Override
                public void setConfigure(Configure configure) {

                }

                @Override
                public void setInputFile(File inputFile) throws IOException {

                }

                @Override
                public void setOutputFile(File outputFile) throws IOException {

                }

                @Override
                public void start() throws Exception {

                }
            };
        }

        // This also runs for the empty fallback, whose setConfigure ignores the value.
        transform.setConfigure(configure);

        return transform;
    }

}
