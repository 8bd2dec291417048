/*
 * Memberless router implementation; the app test expects STRouterUtil to hold one.
 */
package com.zalvidor.main.activity;

import com.shentu.commonlib.serice.STRouter;

public class STRouterImpl implements STRouter {
}
