package com.artifex.mupdf;

/** One item of extension data carried by InsertSealExtendParam; nothing reads its content yet. */
public class InsertSealExtendData {
}
