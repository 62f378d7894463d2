/*
 * Holds a list of menu entries, each a display name and a target URL, under the usual code, msg
 * and data envelope.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

/**
 * Extra settings entries served by the server, each opening its targetUrl.
 */
public class MenuEntity {

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The list is null until set and is returned as stored, so edits made through the getter
         * change this object.
         */
        private List<MenuListBean> menuList;

        public List<MenuListBean> getMenuList() {
            return menuList;
        }

        public void setMenuList(List<MenuListBean> menuList) {
            this.menuList = menuList;
        }

        public static class MenuListBean {

            private String menuName;
            private String targetUrl;

            /**
             * This is the only constructor and it takes the name, so any code that builds an entry
             * must supply one. targetUrl stays null until setTargetUrl is called.
             */
            public MenuListBean(String menuName) {
                this.menuName = menuName;
            }

            public String getMenuName() {
                return menuName;
            }

            public void setMenuName(String menuName) {
                this.menuName = menuName;
            }

            public String getTargetUrl() {
                return targetUrl;
            }

            public void setTargetUrl(String targetUrl) {
                this.targetUrl = targetUrl;
            }
        }
    }
}
