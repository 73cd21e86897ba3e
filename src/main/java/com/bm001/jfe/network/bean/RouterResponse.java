/*
 * Holds a route table reply: an int status and a nested Data whose routes array lists the Router
 * entries, read only through getters.
 */
package com.bm001.jfe.network.bean;

/**
 * 路由表接口的返回：status大于0为成功
 */
public class RouterResponse {
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private Router[] routes;

        public Router[] getRoutes() {
            return routes;
        }
    }
}
