package com.tellafen.pki.provider;

/**
 * 
 * @ClassName: JceProvider
 * @description: JCE标准算法提供者接口<br>
 *               该接口定义了获取标准算法提供者名称的方法<br>
 *               此接口需要所有的安全管理器Provider继承<br>
 */
public interface JceProvider {

	/**
	 * 
	 * @name getName
	 * @description 获取标准算法提供者名称
	 * @return 标准算法提供者名称
	 */
	String getName();
}
