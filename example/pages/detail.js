export default { name: 'detail', render: () => 'Hello from the detail page' };
