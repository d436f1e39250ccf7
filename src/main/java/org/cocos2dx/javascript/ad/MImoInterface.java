/*
 * Contract for one ad format: create its worker, then load, then show.
 */
package org.cocos2dx.javascript.ad;

public interface MImoInterface {

    /**
     * 创建广告唯一
     */
    void createAdWorker();

    /**
     * 加载广告
     */
    void loadAD();

    /**
     * 显示广告
     */

    void showAD();

}
