package com.quasadex.pdf.seal;

/**
 * 书写板视图接口
 */
public interface IPadView {

/**
 * 获取Pad线颜色
 * @return Pad线颜色
 */
int getLineColor();

/**
 * 获取Pad线宽度
 * @return Pad线宽度
 */
int getLineWidth();

/**
 * 设置Pad线颜色
 * @param color Pad线颜色
 */
void setLineColor(int color);

/**
 * 设置Pad线宽度
 * @param width Pad线宽度
 */
void setLineWidth(int width);

}
