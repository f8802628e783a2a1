/*
 * Draws individual dealers on a clustered map. Before a single dealer's marker is added, it gets
 * the dealer's name as its title, the dealer's latitude and longitude as its position, and the
 * dealer's own marker image, while clusters keep the default rendering.
 */
package de.daldazo.servicenative.dealersearch;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class DealerClusterRenderer extends DefaultClusterRenderer<DealerItem> {

    public DealerClusterRenderer(Context context, GoogleMap map, ClusterManager<DealerItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(DealerItem dealerItem, MarkerOptions markerOptions) {
        markerOptions.title(dealerItem.name).position(new LatLng(dealerItem.lat, dealerItem.lng))
                .icon(BitmapDescriptorFactory.fromResource(dealerItem.markerResource));
    }

}
