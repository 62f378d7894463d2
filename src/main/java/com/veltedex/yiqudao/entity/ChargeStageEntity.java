/*
 * Represents a response carrying a string code, a message and a DataBean whose only member is a
 * list of TariffStageInfoBean entries, each holding four int fields. Getters return stored values
 * and setters overwrite them; no totals, conversions or checks are made.
 */
package com.veltedex.yiqudao.entity;

import java.io.Serializable;
import java.util.List;

public class ChargeStageEntity {

    private String code;
    private DataBean data;
    private String msg;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean {
        /**
         * Returned by reference, so edits through getTariffStageInfo change this DataBean; null
         * until set, so code iterating it must check first.
         */
        private List<TariffStageInfoBean> tariffStageInfo;

        public List<TariffStageInfoBean> getTariffStageInfo() {
            return tariffStageInfo;
        }

        public void setTariffStageInfo(List<TariffStageInfoBean> tariffStageInfo) {
            this.tariffStageInfo = tariffStageInfo;
        }

        /**
         * Serializable, unlike the enclosing DataBean and outer class, so single entries can be
         * passed through Java serialization on their own.
         */
        public static class TariffStageInfoBean implements Serializable {

            private int charge;
            private int presenter;
            private int rmb;
            /**
             * The accessors keep the underscore: getTariff_type and setTariff_type.
             */
            private int tariff_type;

            public int getCharge() {
                return charge;
            }

            public int getPresenter() {
                return presenter;
            }

            public int getRmb() {
                return rmb;
            }

            public int getTariff_type() {
                return tariff_type;
            }

            public void setCharge(int charge) {
                this.charge = charge;
            }

            public void setPresenter(int presenter) {
                this.presenter = presenter;
            }

            public void setRmb(int rmb) {
                this.rmb = rmb;
            }

            public void setTariff_type(int tariff_type) {
                this.tariff_type = tariff_type;
            }
        }
    }
}
