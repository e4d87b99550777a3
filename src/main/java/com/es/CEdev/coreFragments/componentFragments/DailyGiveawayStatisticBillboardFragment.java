/*
 * Shows a daily giveaway statistics card from a DailyGiveawayGenericBanner stored under the
 * "dg_statistics_card" argument. onCreate reads the banner and runs the shared
 * ViewUtils.setupView. onCreateView then finds six views and hands them to StatisticUtils, which
 * fills the header, the points and the share button.
 */
package com.es.CEdev.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.contractor.web.StatisticUtils;
import app.contractor.web.ViewUtils;

import billboard.BillboardHelper;
import billboard.BillboardListener;

import com.es.CEdev.framework.BillboardBaseFragment;
import com.selveno.domain.models.bannerModels.dailyGiveaway.DailyGiveawayGenericBanner;

import res.LayoutIds;
import res.ViewIds;

public class DailyGiveawayStatisticBillboardFragment extends BillboardBaseFragment implements BillboardListener {

    private BillboardHelper billboardHelper;
    private DailyGiveawayGenericBanner banner;

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragment_daily_giveaway_statistic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billboardHelper = new BillboardHelper(this);
        Bundle args = getArguments();

        // This key differs from the one the other daily giveaway billboards use. onCreateView
        // reads weeksPoints, bonusPoints, grandPrizePoints and entryBonusEarned from the banner,
        // so this argument must be present.
        banner = args.getParcelable("dg_statistics_card");
        ViewUtils.setupView(getActivity(), args, billboardHelper, this, billboardWidth, billboardHeight, billboardId);
    }

    private TextView countView;
    private TextView totalView;
    private TextView scoreView;
    private TextView rateView;
    private Button shareButton;

    private TextView rankView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        countView = rootView.findViewById(ViewIds.statistic_count);
        totalView = rootView.findViewById(ViewIds.statistic_total);
        scoreView = rootView.findViewById(ViewIds.statistic_score);
        rateView = rootView.findViewById(ViewIds.statistic_rate);
        shareButton = rootView.findViewById(ViewIds.statistic_share_button);

        rankView = rootView.findViewById(ViewIds.statistic_rank);

        // The header binder receives only the context and the count view, with no banner value.
        StatisticUtils.bindHeader(context, countView);
        // The week, bonus and grand prize points are passed with the rank, total, score and rate
        // views; StatisticUtils decides which view shows which figure.
        StatisticUtils.bindPoints(context, rankView, totalView, scoreView, rateView, banner.weeksPoints, banner.bonusPoints, banner.grandPrizePoints);
        StatisticUtils.bindShareButton(getActivity(), context, typeface, shareButton, banner.entryBonusEarned);

        return rootView;
    }
}
