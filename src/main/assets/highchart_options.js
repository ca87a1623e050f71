// Shared chart settings for the graph pages: local time and Danish texts.
Highcharts.setOptions({
  time: { useUTC: false },
  lang: {
    months: ['januar', 'februar', 'marts', 'april', 'maj', 'juni', 'juli', 'august', 'september', 'oktober', 'november', 'december'],
    shortMonths: ['jan', 'feb', 'mar', 'apr', 'maj', 'jun', 'jul', 'aug', 'sep', 'okt', 'nov', 'dec'],
    weekdays: ['søndag', 'mandag', 'tirsdag', 'onsdag', 'torsdag', 'fredag', 'lørdag'],
    decimalPoint: ',', thousandsSep: '.',
    rangeSelectorZoom: 'Zoom', rangeSelectorFrom: 'Fra', rangeSelectorTo: 'Til',
    noData: 'Ingen data'
  }
});
