/*
 * Wraps a response object whose only content is a XiamiSongListEntity, reached through
 * getUser_get_response().getData().
 */
package com.talveren.smarthome.entity;

public class SearchSongResultEntity {
    private XiaMiCollectResponse user_get_response;

    public XiaMiCollectResponse getUser_get_response() {
        return user_get_response;
    }

    public void setUser_get_response(XiaMiCollectResponse user_get_response) {
        this.user_get_response = user_get_response;
    }

    /**
     * Non-static like its counterpart in SearchArtistInfoResultEntity, so each instance belongs to
     * an enclosing SearchSongResultEntity.
     */
    public class XiaMiCollectResponse {
        private XiamiSongListEntity data;

        public XiamiSongListEntity getData() {
            return data;
        }

        public void setData(XiamiSongListEntity data) {
            this.data = data;
        }
    }
}
