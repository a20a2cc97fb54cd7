/*
 * Wraps a response object whose only content is an ArtistInfoListEntity, reached through
 * getUser_get_response().getData().
 */
package com.talveren.smarthome.entity;

public class SearchArtistInfoResultEntity {

    private  XiaMiCollectResponse user_get_response;


    public XiaMiCollectResponse getUser_get_response() {
        return user_get_response;
    }

    public void setUser_get_response(XiaMiCollectResponse user_get_response) {
        this.user_get_response = user_get_response;
    }

    /**
     * A non-static inner class, so constructing one in code needs an enclosing instance.
     */
    public class XiaMiCollectResponse {
        private ArtistInfoListEntity data;

        public ArtistInfoListEntity getData() {
            return data;
        }

        public void setData(ArtistInfoListEntity data) {
            this.data = data;
        }
    }
}
